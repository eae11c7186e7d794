/*
 * Keeps records as an in-memory map from integer ids to byte arrays, filled from an app-private
 * file when the store is constructed and written back whole when it is closed. The file holds an
 * int record count, then for each record an int id, a short length and that many bytes; load and
 * save use the same layout. Ids come from a running counter, so a fresh store hands out 1, 2, 3 in
 * turn.
 */
package javax.microedition.rms;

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

public class RecordStore
{
   /**
    * Basis for the next id: it starts at the count read from the file and grows by one with each
    * addRecord.
    */
   private int count;
   final String path = "/data/data/cyraria.guard/files/";
   /**
    * Maps Integer ids to the arrays passed in, which are kept by reference.
    */
   private HashMap records = new HashMap();
   private String name;
   public RecordStore(String name)
   {
      this.name = name;
      load();
   }
   /**
    * Opens the store with the given name; the flag is not used.
    */
   public static RecordStore openRecordStore(String name, boolean create){
      return new RecordStore(name);
   }

   /**
    * Any I/O error is printed and swallowed, leaving whatever records were read before it.
    */
   private void load(){
     try{
       File localFile = Game.context.getFileStreamPath(name);
       if (!localFile.exists()) {//如果文件不存在，建立一个空文件
         localFile.createNewFile();
         DataOutputStream os = new DataOutputStream(new FileOutputStream(localFile));
         os.writeInt(0);
         os.close();
       } else {
         DataInputStream localDataInputStream = new DataInputStream(new FileInputStream(localFile));
         this.count = localDataInputStream.readInt();

         for(int i = 0; i<count; i++) {
           int key = localDataInputStream.readInt();
           // The length is a 16-bit signed value, matching writeShort in save.
           int len = localDataInputStream.readShort();
           byte[] b = new byte[len];
           localDataInputStream.readFully(b);
           records.put(new Integer(key), b);
         }
         localDataInputStream.close();
       }

     }catch(Exception e){
       e.printStackTrace();
     }
   }

   /**
    * The whole map is first serialized into a memory buffer and then written in one call; any
    * failure is rethrown as a RecordStoreException with the original as its cause.
    */
   private void save() throws RecordStoreException{
     try{
       File file = Game.context.getFileStreamPath(name);
       if(file.exists()) file.delete();
       FileOutputStream fileOutputStream = Game.context.openFileOutput(name, Context.MODE_PRIVATE);
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       DataOutputStream s = new DataOutputStream(buffer);
       // The header holds the map size, so after a reload the counter equals it: saving ids 1 to 3
       // gives a count of 3, and the next add returns 4.
       s.writeInt(records.size());
       Set set = records.keySet();
       Iterator iterator = set.iterator();
       while(iterator.hasNext()){
         Integer key = (Integer)iterator.next();
         byte[] b = (byte[])records.get(key);
         s.writeInt(key.intValue());
         s.writeShort(b.length);
         s.write(b, 0, b.length);
       }
       fileOutputStream.write(buffer.toByteArray());
       fileOutputStream.close();
       s.close();
       buffer.close();
     }catch(Exception ex){
       throw (RecordStoreException)new RecordStoreException().initCause(ex);
     }
   }

   /**
    * Number of records read from the file or added since.
    */
   public int getNumRecords(){
     return count;
   }
   /**
    * Stores the whole array under the next id; start and length are ignored.
    */
   public int addRecord(byte[] record,int start,int length){

     // Pre-increment makes the first id on an empty store 1.
     ++count;
     records.put(new Integer(count),  record);
     return count;

   }
   /**
    * Replaces the record with the given id; start and length are ignored.
    */
   public void setRecord(int id, byte[] record, int start, int length){
     // An id not yet present is added without changing count.
     records.put(new Integer(id), record);
   }
   /**
    * Returns null for an id with no record.
    */
   public byte[] getRecord(int id){
     return (byte[])records.get(new Integer(id));
   }
   /**
    * Writes all records to the file; throws RecordStoreException when they could not be written.
    */
   public void closeRecordStore() throws RecordStoreException{
	   save();
   }
}
