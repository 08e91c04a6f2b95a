// Stand-in for androidx.fragment's Fragment: a framework Fragment; the project calls only
// startActivityForResult, which it inherits.
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
}
