package javax.microedition.c;

import android.content.Context;

import cyraria.guard.game.Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Record store kept as an id-to-bytes map and saved to one file: an int count, then per record an
 * int id, a short length and the bytes.
 */
public class c
{
   private int c;
   final String a = "/data/data/cyraria.guard/files/";
   private HashMap d = new HashMap();
   private String b;
   public c(String name)
   {
      b = name;
      c();
   }
   /**
    * Opens the store with the given name; the flag is not used.
    */
   public static c a(String name, boolean create){
      return new c(name);
   }

   private void c(){
     try{
       File localFile = Game.context.getFileStreamPath(b);
       if (!localFile.exists()) {//如果文件不存在，建立一个空文件
         localFile.createNewFile();
         DataOutputStream os = new DataOutputStream(new FileOutputStream(localFile));
         os.writeInt(0);
         os.close();
       } else {
         DataInputStream localDataInputStream = new DataInputStream(new FileInputStream(localFile));
         // The header count also sets the next id, so new ids continue after it.
         this.c = localDataInputStream.readInt();

         for(int i = 0; i<c; i++) {
           int key = localDataInputStream.readInt();
           // Length is a signed short, so only records under 32768 bytes read back.
           int len = localDataInputStream.readShort();
           byte[] b = new byte[len];
           localDataInputStream.readFully(b);
           d.put(new Integer(key), b);
         }
         localDataInputStream.close();
       }

     }catch(Exception e){
       e.printStackTrace();
     }
   }

   private void d() throws e{
     try{
       File file2 = Game.context.getFileStreamPath(b);
       if(file2.exists()) file2.delete();
       FileOutputStream fileOutputStream = Game.context.openFileOutput(b, Context.MODE_PRIVATE);
       // Serialized into memory first so the file gets a single write.
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       DataOutputStream s = new DataOutputStream(buffer);
       s.writeInt(d.size());
       Set set = d.keySet();
       Iterator iterator = set.iterator();
       while(iterator.hasNext()){
         Integer key = (Integer)iterator.next();
         byte[] b = (byte[])d.get(key);
         s.writeInt(key.intValue());
         s.writeShort(b.length);
         s.write(b, 0, b.length);
       }
       fileOutputStream.write(buffer.toByteArray());
       fileOutputStream.close();
       s.close();
       buffer.close();
     }catch(Exception ex){
       throw (e)new e().initCause(ex);
     }
   }

   /**
    * Number of records read from the file or added since.
    */
   public int a(){
     return c;
   }
   /**
    * Stores the whole array under the next id; start and length are ignored.
    */
   public int a(byte[] record,int start,int length){

     // Ids start at 1; with count 3 the new record gets id 4.
     ++c;
     // The array itself is kept, not copied.
     d.put(new Integer(c),  record);
     return c;

   }
   /**
    * Replaces the record with the given id; start and length are ignored.
    */
   public void a(int record, byte[] record2, int start, int length){
     d.put(new Integer(record), record2);
   }
   public byte[] a(int record){
     return (byte[])d.get(new Integer(record));
   }
   /**
    * Writes all records to the file; throws e when they could not be written.
    */
   public void b() throws e{
	   d();
   }
}
