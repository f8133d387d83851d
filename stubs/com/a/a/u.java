/* Stand-in for the shrunk network library's request error. */
package com.a.a;

public class u extends Exception {
}
