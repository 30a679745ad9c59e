// Stand-in: the launcher's code calls this one helper of AndroidX Leanback, which the served
// Leanback packages do not hold under this name. It answers as TextUtils.isEmpty does.
package androidx.leanback.widget;

public final class z_2 {

    public static boolean c(String text) {
        return text == null || text.length() == 0;
    }
}
