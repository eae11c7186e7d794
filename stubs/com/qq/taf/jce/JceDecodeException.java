// Stand-in for the JCE codec library (com.qq.taf.jce), written for this project's protocol structs
// in com.qq.WapGame; no Maven package serves it.
package com.qq.taf.jce;

/** Thrown when a stream cannot be decoded: a required tag is missing or a field has the wrong type. */
public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
