/*
 * Keeps the settings and one downloaded level in a single record store record, and fetches levels
 * over HTTP. The constructor restores difficulty, unlocked level, sound and vibration into
 * UnnamedGame together with the stored level. save writes the same fields in the same order, so
 * the two must change together. download streams a level into memory, reporting counts and text as
 * it goes, then stores and saves it for Level.load to parse.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public final class Progress
{
	/**
	 * 0 before the body is read, 2 while reading, 1 while storing and 3 when done.
	 */
	public int stage = 0;
	/**
	 * Bytes read so far, and the length the server announced.
	 */
	public long received = 0;
	public long total = 0;
	public long loadedBytes = 0;
	public long totalBytes = 0;
	public int currentLevel = 0;
	/**
	 * Starts as an empty array so that save works before any download.
	 */
	public byte[] data = new byte[0];
	private boolean complete = false;

	//Read back the saved settings and level
	public Progress()
	{
		// An error part way leaves the fields read so far, with the defaults for the rest.
		try
		{
			RecordStore store = RecordStore.openRecordStore("duke2", true);
			// Record 1 is the first id a new store gives, and save writes to it as well.
			if(store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				UnnamedGame.difficulty = in.readByte();
				UnnamedGame.unlockedLevels = in.readByte();
				UnnamedGame.soundOn = in.readBoolean();
				UnnamedGame.vibrationOn = in.readBoolean();
				this.currentLevel = in.readByte();
				this.complete = in.readBoolean();
				this.data = new byte[in.readShort()];
				in.readFully(this.data);
			}
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
		}
	}

	public final void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(UnnamedGame.difficulty);
			out.writeByte(UnnamedGame.unlockedLevels);
			out.writeBoolean(UnnamedGame.soundOn);
			out.writeBoolean(UnnamedGame.vibrationOn);
			out.writeByte(this.currentLevel);
			out.writeBoolean(this.complete);
			out.writeShort(this.data.length);
			out.write(this.data);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("duke2", true);
			// The first save adds record 1 and later saves overwrite it, so the store keeps one
			// record.
			if(store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		}
		catch(Exception ex)
		{
		}
	}

	//Each level is its own download
	public final int downloadIndex(int levelID)
	{
		return levelID;
	}

	public final boolean isComplete()
	{
		return this.complete;
	}

	//Fetch a level from Level-URL and store it
	public final boolean download(int index)
	{
		// Phase and counters are reset before connecting, so progress screens start from zero.
		UnnamedGame.loadPhase = UnnamedGame.PHASE_DOWNLOADING;
		this.stage = 0;
		this.received = this.total = this.loadedBytes = this.totalBytes = 0;
		HttpConnection connection = null;
		try
		{
			// The level index is appended to the Level-URL application property to form the
			// address.
			connection = (HttpConnection)Connector.open(UnnamedGame.midlet.getAppProperty("Level-URL") + index);
			if(connection.getResponseCode() != HttpConnection.HTTP_OK)
				return false;
			// getLength returns -1 when the server gives no length, which skips the size check
			// below.
			this.total = connection.getLength();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			this.stage = 2;
			byte[] buffer = new byte[512];
			// Reads in 512-byte chunks and updates the shared loading text after each one.
			for(int count = in.read(buffer); count != -1; count = in.read(buffer))
			{
				bytes.write(buffer, 0, count);
				this.received += count;
				UnnamedGame.loadingText = "Downloading " + this.received + " of " + this.total + " bytes";
			}
			in.close();
			// A known length that differs from the bytes received fails the download.
			if(this.total > 0 && this.received != this.total)
				return false;
			//Store the level
			this.stage = 1;
			UnnamedGame.loadingText = "Storing level " + index;
			// Replaced only after the whole body arrived, so a failed download keeps the level
			// stored before.
			this.data = bytes.toByteArray();
			this.totalBytes = this.data.length;
			this.currentLevel = index;
			this.complete = true;
			// Saved before stage 3, so the level survives a restart.
			this.save();
			this.loadedBytes = this.totalBytes;
			this.stage = 3;
			return true;
		}
		catch(Exception ex)
		{
			// Errors return false, and the finally block still closes the connection on every
			// path.
			return false;
		}
		finally
		{
			try
			{
				if(connection != null)
					connection.close();
			}
			catch(Exception ex)
			{
			}
		}
	}
}
