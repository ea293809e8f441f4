/*
 * Static network settings: gateway base URL, HTTP connect and read time-outs, and a debug flag.
 */
package com.neusoft.jilinpmi.apiservice;

public class Constants {
    public static String BASE_URL = "https://gateway.example/";


    public static int HTTP_CONNECT_TIME_OUT = 15;
    public static int HTTP_READ_TIME_OUT = 15;
    public static boolean DEBUG = true;
}
