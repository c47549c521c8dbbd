package com.minebex.android.hbrouter;

public final class R {
    public static final class anim {
        /**
         * hold anim.
         */
        public static final int hold=2131034148;
        /**
         * push_left_in anim.
         */
        public static final int push_left_in=2131034157;
        /**
         * push_right_in anim.
         */
        public static final int push_right_in=2131034158;
        /**
         * push_top_in anim.
         */
        public static final int push_top_in=2131034159;
        /**
         * push_top_out anim.
         */
        public static final int push_top_out=2131034160;
    }
    public static final class string {
        /**
         * app_name string.
         */
        public static final int app_name=2131296349;
        /**
         * no_login string.
         */
        public static final int no_login=2131296822;
    }
}
