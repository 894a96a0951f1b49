/*
 * Reads and writes typed values in an Android Parcel, grouped into fields that each start with a
 * two-int header of byte size and id. For writing, b(int) closes the open field through a() and
 * opens the next one, and the typed writers append its payload; a() has to be called once more
 * after the last field, or that field keeps its zero size. For reading, a(int) jumps from header
 * to header using the stored sizes and leaves the parcel on the matching field's payload. b()
 * starts a reader for nested data and hands on the same three maps it was built with.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

class b extends a {
    /**
     * Id from the header most recently read by a(int); -1 until a header has been read.
     */
    private int k = -1;
    /**
     * Offset where reading stops: the parcel's data size for a top-level instance, or the
     * enclosing field's end for a nested one.
     */
    private final int g;
    private final String h;
    private final Parcel e;
    /**
     * Maps each written field id to the offset of its size int, so a() can go back and fill it in;
     * a repeated id replaces the earlier offset.
     */
    private final SparseIntArray d = new SparseIntArray();
    /**
     * Id of the field open for writing; -1 means none yet, which makes a() do nothing.
     */
    private int i = -1;
    /**
     * Offset of the next header a(int) will read; it begins at the start offset.
     */
    private int j = 0;
    private final int f;

    b(Parcel parcel) {
        // A top-level instance spans from the parcel's current position to its data size, with an
        // empty prefix and new maps.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new androidx.collection.a(), new androidx.collection.a(), new androidx.collection.a());
    }

    private b(Parcel parcel, int start, int end, String prefix, androidx.collection.a<String, Method> readCache, androidx.collection.a<String, Method> writeCache, androidx.collection.a<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        this.e = parcel;
        this.f = start;
        this.g = end;
        this.j = start;
        this.h = prefix;
    }

    @Override // androidx.versionedparcelable.a
    protected a b() {
        Parcel parcel = this.e;
        int dataPosition = parcel.dataPosition();
        int end = this.j;
        // While no header has been read, j still equals the start f, so the nested reader uses the
        // outer end g; otherwise it ends where the field just found ends.
        if (end == this.f) {
            end = this.g;
        }
        return new b(parcel, dataPosition, end, this.h + "  ", this.a, this.b, this.c);
    }

    // Writes the size of the field that is still open into its header.
    @Override // androidx.versionedparcelable.a
    public void a() {
        int field = this.i;
        if (field >= 0) {
            int start = this.d.get(field);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(start);
            // The size counts from the size int itself, so it covers both header ints and the
            // payload: a header at 100 with one int of payload ends at 112 and stores 12.
            this.e.writeInt(dataPosition - start);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override // androidx.versionedparcelable.a
    public boolean d() {
        // Any nonzero int reads as true, which matches the 1 or 0 written by a(boolean).
        return this.e.readInt() != 0;
    }

    @Override // androidx.versionedparcelable.a
    public Bundle e() {
        return this.e.readBundle(b.class.getClassLoader());
    }

    @Override // androidx.versionedparcelable.a
    public byte[] f() {
        int length = this.e.readInt();
        // A negative length is the -1 that a(byte[]) writes for a null array.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.e.readByteArray(bytes);
        return bytes;
    }

    @Override // androidx.versionedparcelable.a
    protected CharSequence g() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override // androidx.versionedparcelable.a
    public float h() {
        return this.e.readFloat();
    }

    @Override // androidx.versionedparcelable.a
    public int i() {
        return this.e.readInt();
    }

    @Override // androidx.versionedparcelable.a
    public <T extends Parcelable> T j() {
        return this.e.readParcelable(b.class.getClassLoader());
    }

    @Override // androidx.versionedparcelable.a
    public String l() {
        return this.e.readString();
    }

    @Override // androidx.versionedparcelable.a
    public IBinder m() {
        return this.e.readStrongBinder();
    }

    @Override // androidx.versionedparcelable.a
    public void a(boolean value) {
        this.e.writeInt(value ? 1 : 0);
    }

    @Override // androidx.versionedparcelable.a
    public void a(Bundle bundle) {
        this.e.writeBundle(bundle);
    }

    @Override // androidx.versionedparcelable.a
    public void a(byte[] bytes) {
        if (bytes != null) {
            this.e.writeInt(bytes.length);
            this.e.writeByteArray(bytes);
        } else {
            this.e.writeInt(-1);
        }
    }

    @Override // androidx.versionedparcelable.a
    protected void a(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.e, 0);
    }

    @Override // androidx.versionedparcelable.a
    public void a(float value) {
        this.e.writeFloat(value);
    }

    @Override // androidx.versionedparcelable.a
    public void c(int i) {
        this.e.writeInt(i);
    }

    @Override // androidx.versionedparcelable.a
    public void a(Parcelable parcelable) {
        this.e.writeParcelable(parcelable, 0);
    }

    @Override // androidx.versionedparcelable.a
    public void a(String str) {
        this.e.writeString(str);
    }

    @Override // androidx.versionedparcelable.a
    public void a(IBinder iBinder) {
        this.e.writeStrongBinder(iBinder);
    }

    // Closes the previous field and writes a placeholder size and the id of the new one.
    @Override // androidx.versionedparcelable.a
    public void b(int i) {
        a();
        this.i = i;
        this.d.put(i, this.e.dataPosition());
        c(0);
        c(i);
    }

    // Skips over field headers (size, id) until the requested field id is reached.
    @Override // androidx.versionedparcelable.a
    public boolean a(int i) {
        while (true) {
            int offset = this.j;
            int end = this.g;
            // Once past the end, the answer depends only on the last header read.
            if (offset >= end) {
                if (this.k != i) {
                    return false;
                }
                return true;
            }
            int current = this.k;
            if (current == i) {
                return true;
            }
            // Ids are compared as decimal strings, so 10 sorts before 9: searching for 9 while on
            // 10 keeps scanning, but searching for 10 while on 9 stops with false.
            if (String.valueOf(current).compareTo(String.valueOf(i)) > 0) {
                return false;
            }
            this.e.setDataPosition(this.j);
            int fieldSize = this.e.readInt();
            this.k = this.e.readInt();
            // Adding the size moves j to the next header, while the parcel itself stays just past
            // this header's id, on the payload.
            this.j += fieldSize;
        }
    }
}
