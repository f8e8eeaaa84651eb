/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltalia.integral.mymodule.app2.c;

public class Placeholder {
}
