/*
 * Declares an empty public class with no members of its own.
 */
package com.cymetro.mondeerscale.httphessian;

public class HttpWankaHessian {
}
