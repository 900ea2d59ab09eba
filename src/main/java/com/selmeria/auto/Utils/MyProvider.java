package com.selmeria.auto.Utils;

/**
 * Declares nothing of its own; all behaviour comes from its superclass.
 */
public class MyProvider extends a.e.d.b_2{
}
