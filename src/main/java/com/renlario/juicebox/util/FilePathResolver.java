package com.renlario.juicebox.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path that can be read as a File. A file Uri gives its own
 * path, a content Uri the file the media store names for it, or else a copy of its content in the
 * cache directory. Returns null when none of these works.
 */
public class FilePathResolver
{
    public static String getPath(Context context, Uri uri)
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && !cursor.isNull(column) && new File(cursor.getString(column)).canRead())
                {
                    return cursor.getString(column);
                }
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        try
        {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File copy = File.createTempFile("Attachment_", extension == null ? null : "." + extension, context.getCacheDir());
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy))
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getAbsolutePath();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
