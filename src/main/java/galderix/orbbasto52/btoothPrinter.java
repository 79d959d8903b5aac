/*
 * Opens an RFCOMM link to a Bluetooth device by MAC address and moves raw bytes over it. The
 * constructor connects through ini, which on success starts a background thread that copies every
 * incoming byte into a shared synchronized list. read polls that list until the last byte is a
 * carriage return, then returns and clears it; read11 reads the socket stream directly instead.
 * write sends a byte frame and logs it in hex, print sends text line by line in windows-1251, and
 * close shuts the streams and socket and stops the reader.
 */
package galderix.orbbasto52;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class btoothPrinter
{
	
	OutputStream outStream = null;
	InputStream inStream = null;
	DataInputStream DinStream = null;
	BluetoothSocket mBTSocket = null;
    String MAC = "";
    /**
     * Only the reader thread adds to this list and only read copies and clears it.
     */
    List<Byte> readbuff = Collections.synchronizedList(new ArrayList<Byte>());
    /**
     * Assigned only when a connection attempt succeeds.
     */
    Thread read_thread;

	public btoothPrinter(String MAC)
	{
        this.MAC = MAC;
		ini();
	}

    void ini()
    {
        BluetoothDevice mBTDevice;
        // A string that is not a valid MAC makes getRemoteDevice throw here, before the retry
        // loop, so the constructor itself fails.
        mBTDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);

        // всеки опит ползва различен начин за създаване на сокета
        for(int i=0; i<3; i++)
        {
            // Cleared so a failed attempt never leaves the previous attempt's socket in the field.
            mBTSocket = null;
            if(i == 3)
            {
                BluetoothAdapter.getDefaultAdapter().disable();
                BluetoothAdapter.getDefaultAdapter().enable();
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            }

            try
            {
                switch (i)
                {
                    case 0:
                    case 3:
                        mBTSocket = mBTDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        break;
                    case 1:
                    case 4:
                        // Calls createRfcommSocket(int) through reflection and connects on RFCOMM
                        // channel 1 directly, without a service record lookup.
                        mBTSocket = (BluetoothSocket)mBTDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(mBTDevice,1);
                        break;
                    case 2:
                    case 5:
                        // The insecure variant does not require an authenticated or encrypted
                        // link.
                        mBTSocket = mBTDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        break;
                }
                // connect blocks until linked or throws; a throw jumps to the catch below and the
                // loop moves on to the next socket method.
                mBTSocket.connect();

                outStream = mBTSocket.getOutputStream();
                inStream = mBTSocket.getInputStream();

                read_thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        read_thr();
                    }});

                read_thread.start();

                Log.d("dprn", "BT ("+i+") initialized");
                // Stops after the first successful attempt; if all three fail, the streams stay
                // null and write and print send nothing.
                break;
            } catch (Exception e)
            {
                e.printStackTrace();
                try {
                    // mBTSocket may still be null if creating it threw; any exception from close
                    // is ignored.
                    mBTSocket.close();
                } catch (Exception e1) {
                }
                outStream = null;
                inStream = null;
            }
        }
    }

	public void print(String msg)
	{
		if(outStream != null)
		{
			try
			{
				msg = msg.replace("\n", "\r\n");

				// For "a\nb" the replace gives "a\r\nb" and the split gives "a" and "\nb"; the CR
				// characters themselves are dropped and each piece is sent with a 70 ms pause
				// after it.
				String [] lines = msg.split("\\r");
				for(String line : lines)
				{
					outStream.write(line.getBytes("windows-1251"));
					outStream.flush();
					try {Thread.sleep(70);} catch (Exception e) {}
				}
			} catch (Exception e) {
				}
		}
	}
	
	private void log(String pfx, byte[] buff)
	{
		java.util.Formatter fmt = new java.util.Formatter(); 
		
		for(byte n : buff)
		  fmt.format("%02x ", n);		  
		  
		Log.d("dprn", pfx+ new SimpleDateFormat("hh:mm:ss_SSS").format(new Date())  +" -> " + fmt.toString());
	}
	
	public void write(byte[] buff)
	{
		try 
		{
			if(outStream != null)
			{
				// With no open stream nothing is sent or logged, and write errors are only logged,
				// never reported to the caller.
				outStream.write(buff);
				outStream.flush();
				log("write-> ", buff);
			}
		}catch(Exception e)
		{
			Log.e("dprn", "write-eeerrr", e);
		}

	}

    private void read_thr()
    {
    	byte bt;
        while(true)
        {
            try
            {
               // The thread ends with the link: at end of stream (-1) or once reading fails.
               int rd = inStream.read();
               if(rd < 0) return;
               bt = (byte)rd;
               // read() copies and clears the list on the caller thread while holding its lock, so
               // no byte is added in between and lost.
               readbuff.add(bt);           	
            } catch (Exception e){return;}
        }
    }

    // чака докато последният получен байт е CR
    public byte[] read(int timeout_ms)
    {
        byte[] data;

        // The list is checked every 10 ms, so 2000 ms gives 200 checks; a timeout under 10 ms
        // gives none and returns an empty array at once.
        int wt = timeout_ms/10;
        for(int i=0; i< wt; i++) 
       	{
        	if(i >= wt)
        	{
        		return new byte[0];
            }

        	int ridx = readbuff.size() - 1;
            // A reply counts as complete only when the newest buffered byte is CR (0x0D);
            // everything buffered, including leftovers from earlier replies, is returned together.
            if((readbuff.size() > 0) && (readbuff.get(ridx) == (byte) 0x00D))
            {
                synchronized (readbuff)
                {
                data = new byte[readbuff.size()];
                for (int j = 0; j < data.length; j++)
                    data[j] = readbuff.get(j);
                readbuff.clear();
                }

                log("read-> ", data);
                return data;
            }
        	else
        	try
        	{
        		Thread.sleep(10);
        	}catch (InterruptedException e) {}
        }

        // On timeout the buffered bytes stay in the list and are returned by a later call.
        return new byte[0];
    }

    /**
     * Waits up to timeout_ms in 100 ms steps for any data, then keeps reading while more arrives
     * within each 200 ms pause; errors are logged and give an empty array.
     */
    public byte[] read11(int timeout_ms)
    {
    	ByteArrayOutputStream res = new ByteArrayOutputStream();

    	int wt = timeout_ms/100;
    	try
    	{
    		inStream =  mBTSocket.getInputStream();
	    	
	    	for(int i=0; i< wt; i++) 
	       	{
	        	if(i >= wt)
	        	{
	        		return new byte[0];
                }

                if(inStream.available() > 0)
	        		break;
	        	else
	        		Thread.sleep(100);
	        }
	    		    	
    		byte[] buff = new byte[1024];

            int blen = 0;

            while(inStream.available() > 0)
    		{	    		
    			blen = inStream.read(buff);
    			res.write(buff, 0, blen);
    			Thread.sleep(200);
    		}

            log("read-> ", res.toByteArray());
    		return res.toByteArray();
    	} catch (Exception e) 
    	{
    	    Log.e("dprn", "read-eeerrr", e);
    	}

        return new byte[0];
    }
	
	public void close()
	{
		try{
			outStream.close();
			inStream.close();
			mBTSocket.close();
			// A read that is blocked on the stream may not notice the close, so the read thread is
			// interrupted too.
			read_thread.interrupt();
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Throwable e1)
		{
			e1.printStackTrace();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
        outStream = null;
		inStream = null;
		mBTSocket = null;
        read_thread.interrupt();

		super.finalize();
	}
}
