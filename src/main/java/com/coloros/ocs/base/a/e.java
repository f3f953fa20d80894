/*
 * Offers a null-safe equality check and a chained builder that stores each name=value pair after
 * passing it through c.a, then renders the entries after the wrapped object's simple class name.
 */
package com.coloros.ocs.base.a;

import java.util.ArrayList;
import java.util.List;

public final class e {
    public static a a( Object obj) {
        return new a(obj);
    }

    public static boolean a( Object a,  Object b) {
        // True for the same reference, including both null; otherwise it uses a.equals(b), so a
        // null first argument with a non-null second gives false.
        return a == b || (a != null && a.equals(b));
    }

    public static final class a {
        private Object OooO00o;
        private List<String> OooO0O0;

        public a( Object obj) {
            if (obj == null) {
                throw new NullPointerException("null reference");
            }
            this.OooO00o = obj;
            this.OooO0O0 = new ArrayList<>();
        }

        public final a a( String name,  Object value) {
            this.OooO0O0.add(c.a(name + "=" + value));
            return this;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.OooO00o.getClass().getSimpleName());
            builder.append('{');
            int size = this.OooO0O0.size();
            for (int i = 0; i < size; i++) {
                builder.append(this.OooO0O0.get(i));
                // The separator is skipped after the last entry, so no entries render as Name{}.
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
    }
}
