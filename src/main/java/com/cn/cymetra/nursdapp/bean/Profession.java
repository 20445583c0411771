/*
 * Declares an empty class with no fields or methods.
 */
package com.cn.cymetra.nursdapp.bean;

public class Profession {
}
