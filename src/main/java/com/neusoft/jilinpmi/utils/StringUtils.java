/*
 * Provides string helpers: an MD5 digest and AES encryption returned as hex, shape checks for ID
 * card and mobile numbers, and masking of ID, name and mobile for display. Both hex paths turn
 * each byte into two digits by masking with 0xFF and left-padding a single digit with zero.
 */
package com.neusoft.jilinpmi.utils;

import android.text.TextUtils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    //定义加密算法和AES
    public static String AESTYPE="AES/ECB/PKCS5Padding";
    /**
     * 字符串MD5加密
     * @param string
     * @return
     */
    public static String getMD5(String string) {

        if (TextUtils.isEmpty(string)) {
            return "";
        }
        String md5 = "";
        try {
            //创建一个md5算法对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //获得MD5字节数组,16*8=128位
            byte[] bytes = messageDigest.digest(string.getBytes());
            //转换为16进制字符串
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // 2位16进制数
                String temp = Integer.toHexString(b & 0xFF);
                // The padding keeps the digest at a fixed 32 characters; for example, byte 10
                // gives "a" and becomes "0a", and byte -1 gives "ff".
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                builder.append(temp);
            }
            md5 = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String AES_Encrypt(String str,String key){
        byte[] byteMi=null;
        try {
            //生成秘钥
            Key k=generateKey(key);
            //生成加密算法AES
            Cipher c=Cipher.getInstance(AESTYPE);
            //秘钥设置到算法中
            c.init(Cipher.ENCRYPT_MODE,k);
            //加密
            byteMi=  c.doFinal(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sup = parseByte2HexStr(byteMi);
        return sup;
    }
    private static Key generateKey(String key)throws Exception{
        try{
            // The key string's bytes are used as they are, so Cipher.init accepts the key only
            // when that byte length is 16, 24 or 32.
            Key k=new SecretKeySpec(key.getBytes(),"AES");
            return k;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            // Unlike getMD5, the digits here are upper-case; for example, byte 10 becomes "0A".
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }


    /**
     * 判断身份证号是否合法
     */
    public static boolean isIDCard(String IDCard) {

        boolean result = false;
        // Only the shape is checked, 17 digits then a digit or x/X; no check digit is verified.
        if (Pattern.matches("\\d{17}[0-9xX]", IDCard)) {
            result = true;
        }
        return result;
    }
    /**
     * 判断手机号码是不是合法
     */
    public static boolean isMobile(String mobile) {
        // 以13~19开头，后面跟9位数字，共11位
        String phoneRegex = "^(13|14|15|16|17|18|19)[0-9]{9}$";
        return Pattern.compile(phoneRegex).matcher(mobile).matches();
    }
    public static String getSecurityId(String id){
        StringBuffer sbid=new StringBuffer();
        // Keeps the first 6 characters and everything from index 14 on, so an 18-character ID
        // shows only its last 4; the input needs at least 14 characters.
        return sbid.append(id.substring(0,6)).append("********").append(id.substring(14)).toString();
    }

    public static String getSecurityName(String name){
        StringBuffer sbname=new StringBuffer();
        // Replaces the second character with one star, so a three-character name keeps its first
        // and third; a name shorter than two characters throws.
        return sbname.append(name.substring(0,1)).append("*").append(name.substring(2)).toString()  ;
    }
    public static String getSecurityMobile(String mobile){
        StringBuffer sbmobile=new StringBuffer();
        // Keeps the first 3 digits and everything from index 7, so an 11-digit number shows its
        // last 4.
        return sbmobile.append(mobile.substring(0,3)).append("****").append(mobile.substring(7)).toString()  ;
    }

}
