// Stand-in for android.support.v4.app.FragmentStatePagerAdapter (obfuscated name android.support.v4.app.r): the real class.
package android.support.v4.app;

public abstract class r extends FragmentStatePagerAdapter {
    public r(FragmentManager fm) {
        super(fm);
    }
}
