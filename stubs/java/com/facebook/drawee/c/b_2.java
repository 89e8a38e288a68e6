// Stand-in for the image library's controller builder base, written from the calls of ForumAccountFragment.
package com.facebook.drawee.c;

public abstract class b_2 {
    /** An option the fragment turns off; the stand-in has no use for it. */
    public boolean d_3 = true;
}
