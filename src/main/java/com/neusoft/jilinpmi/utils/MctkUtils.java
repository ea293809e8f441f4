/*
 * Holds a host name and port as mutable public static fields.
 */
package com.neusoft.jilinpmi.utils;

public class MctkUtils {

    public static String IP = "mobile-gateway.example";
    public static int PORT = 18443;

}
