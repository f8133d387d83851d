/* Stand-in for the shrunk network library's response class: only its error-listener interface. */
package com.a.a;

public class p {
    public interface a_2 {
        void a(u error);
    }
}
