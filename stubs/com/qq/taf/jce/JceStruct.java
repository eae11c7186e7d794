// Stand-in for the JCE codec library (com.qq.taf.jce), written for this project's protocol structs
// in com.qq.WapGame; no Maven package serves it.
package com.qq.taf.jce;

/** Base of the protocol structs. Cloneable so that the structs' clone() can copy them. */
public abstract class JceStruct implements Cloneable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public abstract void display(StringBuilder sb, int level);
}
