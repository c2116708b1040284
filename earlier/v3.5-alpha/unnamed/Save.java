/*
 * Persists the application's settings, held as fields on the shared XploreME object, in a record
 * store named "Settings" and reads them back. DoSave deletes the store, reopens it and has SaveAll
 * append one record per setting through AddDef. DoLoad first resets defaults with DfLoad, then
 * enumerates every record and passes each key/value pair to AnalDef, which writes it back onto the
 * same object. Each record holds two modified-UTF strings: a four-character key, then its value.
 * AddDef and ReadDefs use the rs field, so they work only while DoSave or DoLoad holds it open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Save
{
   /**
    * Shared settings holder; every save reads its public fields and every load writes them
    * directly.
    */
   private XploreME Core;
   /**
    * Open only during DoSave or DoLoad; AddDef and ReadDefs depend on it already being open.
    */
   private RecordStore rs; 
   
   public Save(XploreME xpREF)
   {
       Core=xpREF;
   }
   public void DoSave()
   {

       // Deleting first is needed because AddDef only appends records: without it, each save would
       // add another full set of 14 records beside the old ones. The exception thrown when no
       // store exists yet is ignored.
       try
       {
           RecordStore.deleteRecordStore("Settings");
       }
       catch(Exception e) {}

       try
       {
          // The true argument recreates the store that was just deleted.
          rs = RecordStore.openRecordStore("Settings", true );

          SaveAll();
          
          rs.closeRecordStore();
          System.out.println("[XploreME] Settings Saved");
       }
       catch(Exception e)
       {
           System.out.println("Catch Exp in Open Record: "+e.getMessage());
       }

   }
   /**
    * Encodes the pair as writeUTF(key) then writeUTF(value), the same layout ReadDefs decodes, and
    * appends it as a new record. Any failure silently drops only this record, so on the next load
    * that setting keeps its DfLoad default.
    */
   void AddDef(String Def,String Val)
   {
       try
       {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream outputStream = new DataOutputStream( baos );

          outputStream.writeUTF(Def);
          outputStream.writeUTF(Val);

          byte[] b = baos.toByteArray();

          rs.addRecord(b, 0, b.length);
       }
       catch(Exception e)
       {
       }
   }
   public void DoLoad()
   {
       // Defaults are applied before reading so that any key missing from the store keeps its
       // default value, including every key on a first run with an empty store.
       DfLoad();

       try
       {
          rs = RecordStore.openRecordStore("Settings", true );
          // No filter and no comparator, so every record is visited in whatever order the store
          // returns; order does not matter because each key sets its own field.
          RecordEnumeration re= rs.enumerateRecords(null,null,true);

          ReadDefs(re);

          rs.closeRecordStore();
          System.out.println("[XploreME] Settings Loaded");
       }
       catch(Exception e)
       {
           System.out.println("Catch Exp in Open Record: "+e.getMessage());
       }

   }
   void ReadDefs(RecordEnumeration re)
   {
       try
       {
          while(re.hasNextElement())
          {
             int id = re.nextRecordId();

             byte data[] = rs.getRecord(id);

             ByteArrayInputStream bais = new ByteArrayInputStream( data );
             DataInputStream inputStream = new DataInputStream( bais );

             String def = inputStream.readUTF();
             String val = inputStream.readUTF();

             // An exception here or while decoding ends the whole loop, for example a non-numeric
             // PlVl value failing parseInt. Settings already applied stay in place, and later
             // records are skipped.
             AnalDef(def,val);
          }
       }
       catch(Exception e)
       {
           System.out.println("Catch Exp in UpdateDefs: "+e.getMessage());
       }
   }
   /**
    * plVolume is not reset here, so it keeps its current value when no PlVl record is found.
    */
   void DfLoad()
   {
       Core.AutoRotate=true;
       Core.Vibration=false;

       Core.Extended=false;
       
       Core.plRepeat=false;
       Core.plShuffle=false;

       Core.HebFix=false;
       Core.HebChars=false;
       Core.ShowHidden=true;

       Core.Skin.m_skinName="default";
       Core.SmartSeek=true;       
       Core.SmartVol=false;
       Core.Vol20=false;

       Core.iFS=0;
   }
   /**
    * Writes 14 records: eleven booleans as "1" or "0", then volume, skin name and file-system
    * index. The keys must stay in step with AnalDef, which ignores any key it does not match.
    */
   void SaveAll()
   {
       if(Core.AutoRotate)
       {
           AddDef("AtRt","1");
       }
       else
       {
           AddDef("AtRt","0");
       }
       if(Core.Vibration)
       {
           AddDef("Vbrt","1");
       }
       else
       {
           AddDef("Vbrt","0");
       }
       if(Core.Extended)
       {
           AddDef("Extn","1");
       }
       else
       {
           AddDef("Extn","0");
       }
       if(Core.plRepeat)
       {
           AddDef("PlRp","1");
       }
       else
       {
           AddDef("PlRp","0");
       }
       if(Core.plShuffle)
       {
           AddDef("PlSf","1");
       }
       else
       {
           AddDef("PlSf","0");
       }
       if(Core.HebFix)
       {
           AddDef("Hfix","1");
       }
       else
       {
           AddDef("Hfix","0");
       }
       if(Core.HebChars)
       {
           AddDef("ChHb","1");
       }
       else
       {
           AddDef("ChHb","0");
       }
       if(Core.ShowHidden)
       {
           AddDef("ShHd","1");
       }
       else
       {
           AddDef("ShHd","0");
       }
       if(Core.Vol20)
       {
           AddDef("Vl20","1");
       }
       else
       {
           AddDef("Vl20","0");
       }
       if(Core.SmartSeek)
       {
           AddDef("SmSk","1");
       }
       else
       {
           AddDef("SmSk","0");
       }
       if(Core.SmartVol)
       {
           AddDef("SmVl","1");
       }
       else
       {
           AddDef("SmVl","0");
       }

       // Numbers are stored as decimal text and read back with Integer.parseInt; for example,
       // volume 7 is stored as "7".
       AddDef("PlVl",String.valueOf(Core.plVolume));
       AddDef("Skin",Core.Skin.m_skinName);
       AddDef("fSys",String.valueOf(Core.iFS));
   }
   /**
    * Keys are matched by prefix in a fixed chain, so the first matching branch wins, and an
    * unknown key changes nothing. A boolean is true only when its value begins with "1"; "0", an
    * empty value or anything else gives false.
    */
   void AnalDef(String def,String val)
   {
       if(def.startsWith("AtRt"))
       {
          if(val.startsWith("1"))
          {
              Core.AutoRotate=true;
          }
          else
          {
              Core.AutoRotate=false;
          }
       }
       else if(def.startsWith("Vbrt"))
       {
          if(val.startsWith("1"))
          {
              Core.Vibration=true;
          }
          else
          {
              Core.Vibration=false;
          }
       }
       else if(def.startsWith("Extn"))
       {
          if(val.startsWith("1"))
          {
              Core.Extended=true;
          }
          else
          {
              Core.Extended=false;
          }
       }
       else if(def.startsWith("PlRp"))
       {
          if(val.startsWith("1"))
          {
              Core.plRepeat=true;
          }
          else
          {
              Core.plRepeat=false;
          }
       }
       else if(def.startsWith("PlSf"))
       {
          if(val.startsWith("1"))
          {
              Core.plShuffle=true;
          }
          else
          {
              Core.plShuffle=false;
          }
       }
       else if(def.startsWith("Hfix"))
       {
          if(val.startsWith("1"))
          {
              Core.HebFix=true;
          }
          else
          {
              Core.HebFix=false;
          }
       }
       else if(def.startsWith("ShHd"))
       {
          if(val.startsWith("1"))
          {
              Core.ShowHidden=true;
          }
          else
          {
              Core.ShowHidden=false;
          }
       }
       else if(def.startsWith("SmSk"))
       {
          if(val.startsWith("1"))
          {
              Core.SmartSeek=true;
          }
          else
          {
              Core.SmartSeek=false;
          }
       }
       else if(def.startsWith("SmVl"))
       {
          if(val.startsWith("1"))
          {
              Core.SmartVol=true;
          }
          else
          {
              Core.SmartVol=false;
          }
       }
       else if(def.startsWith("Vl20"))
       {
          if(val.startsWith("1"))
          {
              Core.Vol20=true;
          }
          else
          {
              Core.Vol20=false;
          }
       }
       else if(def.startsWith("ChHb"))
       {
          if(val.startsWith("1"))
          {
              Core.HebChars=true;
          }
          else
          {
              Core.HebChars=false;
          }
       }
       else if(def.startsWith("PlVl"))
       {
           Core.plVolume=Integer.parseInt(val);
       }
       else if(def.startsWith("fSys"))
       {
           Core.iFS=Integer.parseInt(val);
       }
       else if(def.startsWith("Skin"))
       {
           Core.Skin.m_skinName=val; 
           // Numeric skin values are mapped to names: "1" becomes "default" and "2" becomes
           // "WMP11". Any other string is kept as the skin name.
           if(Core.Skin.m_skinName.equals("1"))
           {
               Core.Skin.m_skinName="default";
           }
           else if(Core.Skin.m_skinName.equals("2"))
           {
               Core.Skin.m_skinName="WMP11";
           }
       } 
   }
}
