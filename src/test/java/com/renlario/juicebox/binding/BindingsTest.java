/*
 * Inflates every listed view binding from its real layout under the app theme and checks, by
 * reflection, that each public instance field is set, recursing into nested bindings. A second
 * test checks that an included layout's fields stay apart from the same-named fields of the outer
 * layout. A third checks the error raised when a view is missing, and that a list's empty view
 * carries the platform id.
 */
package com.renlario.juicebox.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Each binding inflates its real layout and finds every view it names, of the class it casts to
 * (includes bind their nested bindings: progress_status, tou_time_interval, check_password, wlan_item).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * Bindings checked by the reflection test; a new binding is covered only once it is added
     * here.
     */
    static final Class<?>[] BINDINGS = {
            ActionDialogBinding.class, ActivityBoxDetailsBinding.class, ActivityConnectJuiceNetBinding.class,
            ActivitySetWlanPasswordBinding.class, AppSettingsFragmentBinding.class, BetaSettingsBinding.class,
            BleListItemBinding.class, BleStepViewBinding.class, EditWlanPasswordBinding.class,
            ElectricityTariffListBinding.class, EmptyBoxListBinding.class, FileUploaderViewBinding.class,
            FragmentActivityBinding.class, FragmentEnableBtBinding.class, FragmentLoadingBinding.class,
            FragmentSetWlanPasswordBinding.class, FragmentWifiCheckDeviceSuccessBinding.class,
            ManualSetupBinding.class, ScannerBinding.class, SelectPhaseBinding.class,
            SetupCompleteScreenBinding.class, WlanItemBleBinding.class, WlanListBinding.class,
    };

    /**
     * The inflater is themed with AppTheme so that layouts using theme attributes can be inflated.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void everyBindingInflatesItsLayoutAndFindsEveryView() throws Exception {
        for (Class<?> c : BINDINGS) {
            // Each binding must have a public static inflate(LayoutInflater, ViewGroup, boolean),
            // or getMethod throws.
            Method inflate = c.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
            Object binding;
            try {
                // Static, so the receiver is null; the FrameLayout is given as parent, with attach
                // false, so the root is not added to it.
                binding = inflate.invoke(null, inflater, new FrameLayout(inflater.getContext()), false);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the failure names the binding and its real
                // cause.
                throw new AssertionError(c.getSimpleName() + ": " + e.getCause(), e.getCause());
            }
            assertViewsSet(c.getSimpleName(), binding);
        }
    }

    /**
     * getFields returns only public fields, inherited ones included; each must be non-null.
     */
    private static void assertViewsSet(String name, Object binding) throws IllegalAccessException {
        for (Field f : binding.getClass().getFields()) {
            // Static fields are not views of this inflation.
            if (Modifier.isStatic(f.getModifiers())) continue;
            Object v = f.get(binding);
            assertNotNull(name + "." + f.getName(), v);
            // A non-View field is taken to be a nested binding from an include and is checked the
            // same way, under a dotted path such as X.wrongPasswordLayout.passwordInput.
            if (!(v instanceof View)) assertViewsSet(name + "." + f.getName(), v);
        }
    }

    @Test
    public void nestedPasswordFieldsAreTheTopLevelOnesNotTheIncludedOnes() {
        FragmentSetWlanPasswordBinding b = FragmentSetWlanPasswordBinding.inflate(inflater, null, false);
        // Reference inequality: the outer passwordInput must not resolve to the view of the same
        // name inside the include.
        assertTrue(b.passwordInput != b.wrongPasswordLayout.passwordInput);
        // The included binding's root is the same object as its own wrongPasswordLayout field.
        assertTrue(b.wrongPasswordLayout.getRoot() == b.wrongPasswordLayout.wrongPasswordLayout);
    }

    @Test
    public void missingViewIsReportedByName() {
        try {
            // An empty FrameLayout has none of the views, so bind must throw; the message names
            // isLockedLogo, the first missing one.
            WlanItemBinding.bind(new FrameLayout(inflater.getContext()));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: isLockedLogo", e.getMessage());
        }
        // The single-argument inflate is used, with no parent.
        TextView empty = WlanListBinding.inflate(inflater).empty;
        assertEquals(android.R.id.empty, empty.getId());
    }
}
