/*
 * Declares three callbacks taking text, two with an int code.
 */
package cn.lorviria.sms;

public interface b_2 {

    public void a(String text);

    public void a(String text, int code);

    public void b(String msg, int code);

}
