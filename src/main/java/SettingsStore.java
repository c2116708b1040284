/*
 * Saves and restores the application's settings in an MIDP record store named "Settings", with one
 * record per setting. saveSettings deletes the whole store and writes every setting again from the
 * app fields, so records never pile up across saves. loadSettings first puts defaults on the app,
 * then walks all records and overwrites the field each record names, so any setting missing from
 * the store keeps its default. writeRecord adds to the shared store field and relies on
 * saveSettings having opened it first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore
{
	/**
	 * Opened at the start of saveSettings or loadSettings and closed before they finish normally;
	 * writeRecord uses it without opening it.
	 */
	private RecordStore store = null;

	private XploreME app = null;

	public SettingsStore(XploreME app)
	{
		this.app = app;
	}

	public final void saveSettings()
	{
		try
		{
			// Deleting first makes each save start from an empty store; the exception thrown when
			// no store exists yet, as on first run, is ignored.
			RecordStore.deleteRecordStore("Settings");
		}
		catch (Exception e){;}

		try
		{
			store = RecordStore.openRecordStore("Settings", true);

			// Booleans are written as "1" or "0"; loadSettings reads any value beginning with "1"
			// as true and anything else as false.
			if (app.autoRotate == true)
				writeRecord("AtRt", "1");
			else
				writeRecord("AtRt", "0");
			if (app.vibrate == true)
				writeRecord("Vbrt", "1");
			else
				writeRecord("Vbrt", "0");
			if (app.jpgScalingSupported == true)
				writeRecord("Extn", "1");
			else
				writeRecord("Extn", "0");
			if (app.playlistRepeat == true)
				writeRecord("PlRp", "1");
			else
				writeRecord("PlRp", "0");
			if (app.shuffleEnabled == true)
				writeRecord("PlSf", "1");
			else
				writeRecord("PlSf", "0");
			if (app.hebrewFix == true)
				writeRecord("Hfix", "1");
			else
				writeRecord("Hfix", "0");
			if (app.hebrewCharset == true)
				writeRecord("ChHb", "1");
			else
				writeRecord("ChHb", "0");
			if (app.showHidden == true)
				writeRecord("ShHd", "1");
			else
				writeRecord("ShHd", "0");
			if (app.vol20 == true)
				writeRecord("Vl20", "1");
			else
				writeRecord("Vl20", "0");
			if (app.smartSeek == true)
				writeRecord("SmSk", "1");
			else
				writeRecord("SmSk", "0");
			if (app.smartVolume == true)
				writeRecord("SmVl", "1");
			else
				writeRecord("SmVl", "0");
			if (app.driveEEnabled == true)
				writeRecord("drvE", "1");
			else
				writeRecord("drvE", "0");
			if (app.prioritizeMainMenu == true)
				writeRecord("pryM", "1");
			else
				writeRecord("pryM", "0");
			if (app.prioritizeSourceMenu == true)
				writeRecord("pryS", "1");
			else
				writeRecord("pryS", "0");
			// Only non-null orders get a record, named "pry0" to "pry4"; a skipped slot keeps the
			// default that loadSettings sets.
			for (int i=0; i < 5; i++)
				if (app.menuOrders[i] != null)
					writeRecord("pry" + i, app.menuOrders[i]);
			writeRecord("PlVl", String.valueOf(app.volume));
			writeRecord("Skin", app.skinManager.skinName);
			writeRecord("fSys", String.valueOf(app.fileSystem));

			store.closeRecordStore();

			System.out.println("[XploreME] Settings Saved");
		}
		catch(Exception e)
		{
			System.out.println("Catch Exp in Open Record: " + e.getMessage());
			return;
		}
	}

	/**
	 * Each record holds the name and then the value, both in writeUTF form: a two-byte length
	 * followed by the characters. For example, "Vbrt" and "1" become 00 04 V b r t 00 01 1, which
	 * is nine bytes.
	 */
	private void writeRecord(String name, String value)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(name);
			dos.writeUTF(value);
			byte[] b = baos.toByteArray();

			store.addRecord(b, 0, b.length);
		}
		catch(Exception e)
		{
			// The record is skipped on failure
		}
	}

	public final void loadSettings()
	{
		app.autoRotate = true;
		app.vibrate = false;
		app.jpgScalingSupported = false;
		app.playlistRepeat = false;
		app.shuffleEnabled = false;
		app.hebrewFix = false;
		app.hebrewCharset = false;
		app.showHidden = true;
		app.skinManager.skinName = "default";
		app.smartSeek = true;
		app.smartVolume = false;
		app.vol20 = false;
		app.fileSystem = 0;

		app.driveEEnabled = false;

		app.prioritizeMainMenu = true;
		app.prioritizeSourceMenu = true;

		// A new array is made here, so menu orders from an earlier load are dropped before the
		// stored ones are read.
		app.menuOrders = new String[5];
		app.menuOrders[0] = "psvf";

		for (int i=1; i < 5; i++)
			app.menuOrders[i] = "abme";

		try
		{
			store = RecordStore.openRecordStore("Settings", true);
			// With no filter and no comparator, every record is visited in whatever order the
			// store picks; order does not matter because each name sets its own field.
			RecordEnumeration re = store.enumerateRecords(null, null, true);

			int id;
			byte[] b;
			ByteArrayInputStream bais;
			DataInputStream dis;

			String flagValue;
			String flagName;

			// A record that cannot be read, or a "PlVl" or "fSys" value that Integer.parseInt
			// rejects, ends the loop here; values read before it stay set and the rest keep their
			// defaults.
			try
			{
				while (re.hasNextElement())
				{
					id = re.nextRecordId();
					b = store.getRecord(id);
					bais = new ByteArrayInputStream(b);
					dis = new DataInputStream(bais);

					// load the values from the input stream
					flagName = dis.readUTF();
					flagValue = dis.readUTF();

					// Names are matched by prefix; "pryM" and "pryS" do not clash with "pry0" to
					// "pry4" because their fourth character differs.
					if (flagName.startsWith("AtRt"))
					{
						if (flagValue.startsWith("1"))
							app.autoRotate = true;
						else
							app.autoRotate = false;
					}
					else
					if (flagName.startsWith("pry0"))
						app.menuOrders[0] = flagValue;

					else
					if (flagName.startsWith("pry1"))
						app.menuOrders[1] = flagValue;

					else
					if (flagName.startsWith("pry2"))
						app.menuOrders[2] = flagValue;

					else
					if (flagName.startsWith("pry3"))
						app.menuOrders[3] = flagValue;

					else
					if (flagName.startsWith("pry4"))
						app.menuOrders[4] = flagValue;

					else
					if (flagName.startsWith("Vbrt"))
					{
						if (flagValue.startsWith("1"))
							app.vibrate = true;
						else
							app.vibrate = false;
					}
					else
					if (flagName.startsWith("pryM"))
					{
						if (flagValue.startsWith("1"))
							app.prioritizeMainMenu = true;
						else
							app.prioritizeMainMenu = false;
					}
					else
					if (flagName.startsWith("pryS"))
					{
						if (flagValue.startsWith("1"))
							app.prioritizeSourceMenu = true;
						else
							app.prioritizeSourceMenu = false;
					}
					else
					if (flagName.startsWith("Extn"))
					{
						if (flagValue.startsWith("1"))
							app.jpgScalingSupported = true;
						else
							app.jpgScalingSupported = false;
					}
					else
					if (flagName.startsWith("PlRp"))
					{
						if (flagValue.startsWith("1"))
							app.playlistRepeat = true;
						else
							app.playlistRepeat = false;
					}
					else
					if (flagName.startsWith("PlSf"))
					{
						if (flagValue.startsWith("1"))
							app.shuffleEnabled = true;
						else
							app.shuffleEnabled = false;
					}
					else
					if (flagName.startsWith("Hfix"))
					{
						if (flagValue.startsWith("1"))
							app.hebrewFix = true;
						else
							app.hebrewFix = false;
					}
					else
					if (flagName.startsWith("drvE"))
					{
						if (flagValue.startsWith("1"))
							app.driveEEnabled = true;
						else
							app.driveEEnabled = false;
					}
					else
					if (flagName.startsWith("ShHd"))
					{
						if (flagValue.startsWith("1"))
							app.showHidden = true;
						else
							app.showHidden = false;
					}
					else
					if (flagName.startsWith("SmSk"))
					{
						if (flagValue.startsWith("1"))
							app.smartSeek = true;
						else
							app.smartSeek = false;
					}
					else
					if (flagName.startsWith("SmVl"))
					{
						if (flagValue.startsWith("1"))
							app.smartVolume = true;
						else
							app.smartVolume = false;
					}
					else
					if (flagName.startsWith("Vl20"))
					{
						if (flagValue.startsWith("1"))
							app.vol20 = true;
						else
							app.vol20 = false;
					}
					else
					if (flagName.startsWith("ChHb"))
					{
						if (flagValue.startsWith("1"))
							app.hebrewCharset = true;
						else
							app.hebrewCharset = false;
					}
					else
					if (flagName.startsWith("PlVl"))
						app.volume = Integer.parseInt(flagValue);

					else
					if (flagName.startsWith("fSys"))
						app.fileSystem = Integer.parseInt(flagValue);

					else
					if (flagName.startsWith("Skin"))
					{
						app.skinManager.skinName = flagValue;
						// The stored values "1" and "2" become the skins "default" and "WMP11";
						// any other value is used as the skin name unchanged.
						if (app.skinManager.skinName.equals("1") == true)
							app.skinManager.skinName = "default";
						else
						if (app.skinManager.skinName.equals("2") == true)
							app.skinManager.skinName = "WMP11";
					}
		        }
			}
			catch (Exception e)
			{
				System.out.println("Catch Exp in UpdateDefs: " + e.getMessage());
			}

			// Reached after a read error as well, because the inner catch takes that error.
			store.closeRecordStore();

			System.out.println("[XploreME] Settings Loaded");
		}
		catch(Exception e)
		{
			System.out.println("Catch Exp in Open Record: " + e.getMessage());
			return;
		}
	}
}
