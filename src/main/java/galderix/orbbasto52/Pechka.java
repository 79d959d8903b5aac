package galderix.orbbasto52;

/**
 * Each public call sends one command frame and waits for one framed reply; the no-argument
 * constructor leaves device null, so only a subclass that overrides every call can use it.
 */
public class Pechka
{
    btoothPrinter device = null;

	public Pechka()
	{
	}
	
    public Pechka(String MAC)
    {
        device = new btoothPrinter(MAC);
    }

    // 60h     96d Ping
    public boolean Ping(){return SendCmd(0x60, 0) == 0x0;}

    // 4Bh     75d Запис текущите настройки
    public boolean saveSettings(){return SendCmd(0x4B, 0) == 0x0;}		

    // 4Ch     76d Зареждане заводски настройки
    public boolean loadFactorySettings(){return SendCmd(0x4C, 0) == 0x0;}
	
    // 65h    101d GetSvesht()
	public boolean getSvesht()
    {
		// Any reply other than 0xFF, including the -1 returned on a bad or missing reply, reads as
		// false.
		return 0xFF == SendCmd(0x65, 0);
	}

    // 32h     50d GetRejim()
    public int getRejim(){return SendCmd(0x32, 0);}

    // 67h    103d GetGorene()
    public int getGorene()
    {
        int gorene = SendCmd(0x67, 0);
        // A failed exchange gives -1 and passes through unchanged; only replies above 200 are
        // forced to 0.
        if(gorene > 200) gorene = 0;
        return gorene;
    }

    // 66h    102d InputGorene
    public void setGorene(int gorene){SendCmd(0x66, gorene);}

    //64h 100d GetErrors()
    public int getErrors()
    {
        return SendCmd(0x64, 0);
    }

   //57h	87d GetVremeRabota()
   public int getVremeRabota()
   {
       int vrr = SendCmd(0x57, 0);
       if(vrr > 200) vrr = 0;
       return vrr;
   }

   //49h	73d InputVremeRabota
   public void setVremeRabota(int vrr){SendCmd(0x49, vrr);}

   // 5Eh		94d GetPregriavane()
   public int getPregriavane()
   {
      int psg = SendCmd(0x5E, 0);
      if(psg > 200) psg = 0;
	  return psg;
   }

   // 5Dh		93d InputPregriavane	// Пред/След заглянаджане
   public void setPregriavane(int psg)
   {
      SendCmd(0x5D, psg);
   }

	//62h		98d GetOhlajdane()
	public int getOhlajdane()
    {
		int oh = SendCmd(0x62, 0);
        if(oh > 200) oh = 0;
		return oh;
	}
	
   //61h		97d InputOhlajdane	// Време на изстиляне
   public void setOhlajdane(int oh){SendCmd(0x61, oh);}	

   // 39h		57d ПуснаВентилатор
   // 3Ah		58d СприВентилатор    
   public boolean setVent(boolean onoff){return 0 == SendCmd(onoff ? 0x39 : 0x3A, 0);}
   
   //4Ah		74d Промяна степента на вниш. вентилатор              
   public void setVENT_stepen(int stepen){SendCmd(0x4A, stepen);}   

   //59h		89d VENT_InpTemperatura
   public void setVENT_temp(int temp){SendCmd(0x59, temp);}       		
   
   //58h		88d GetVENT_stepen()   
   public int getVENT_stepen()
   {
      int stepen = SendCmd(0x58, 0);
      if(stepen > 200) stepen = 0;
	  return stepen;
   }   

   //5Ah		90d GetVENT_temp()      
   public int getVENT_temp()
   {
      int temp = SendCmd(0x5A, 0);         
      if(temp > 200) temp = 0;
	  return temp;
   }   
  
   // 43h		67d ПускаТурбина
   // 44h		68d СпираТурбина 
   public boolean setTurbina(boolean onoff){ return 0 == SendCmd(onoff ? 0x43 : 0x44, 0);}   

   //45h		69d TB_InpPalene	// Обороти при пали/запали
   public void setTB_Palene(int tb_palene){SendCmd(0x45, tb_palene);}

   //46h		70d TB_InpRejG1	// Обороти при работа
   public void setTB_RejG1(int tb_rej) {SendCmd(0x46, tb_rej);}
   
   //47h		71d TB_InpRejG2	// Обороти при работа
   public void setTB_RejG2(int tb_rej) {SendCmd(0x47, tb_rej);}

   //53h		83d GetTB_Palene()
   public int getTB_Palene()
   {
		int rv = SendCmd(0x53, 0);
        if(rv > 200) rv = 0;
		return rv;
   }   
   
   //54h		84d GetTB_RejG1()
   public int getTB_RejG1()
   {
		int rv = SendCmd(0x54, 0);
        if(rv > 200) rv = 0;
		return rv;
   }   

   //55h		85d GetTB_RejG2()
   public int getTB_RejG2()
   {
		int rv = SendCmd(0x55, 0);
        if(rv > 200) rv = 0;
		return rv;
   }   

   // 3Eh		62d ПускаГоривна помпа
   // 3Fh		63d СпираГоривна помпа 
   public boolean setGorivnaPompa(boolean onoff){ return 0 == SendCmd(onoff ? 0x3E : 0x3F, 0);}   

   //50h		80d GetGP_Palene()
   public int getGP_Palene()
   {
      int rv = SendCmd(0x50, 0);
      if(rv > 200) rv = 0;
	  return rv;
   }

   //51h		81d GetGP_RejG1()
   public int getGP_RejG1()
   {
     int rv = SendCmd(0x51, 0);
     if(rv > 200) rv = 0;
	 return rv;      
   }
   
   //52h		82d GetGP_RejG2()
   public int getGP_RejG2()
   {
      int rv = SendCmd(0x52, 0);
      if(rv > 200) rv = 0;
	  return rv;         
   }   
   
   //40h	64d GP_InpPalene
   public void setGP_Palene(int gp_palene){SendCmd(0x40, gp_palene);}

   //41h	65d GP_InpRejG1
   public void setGP_RejG1(int gp_rej) {SendCmd(0x41, gp_rej);}
   
   //42h	66d GP_InpRejG2
   public void setGP_RejG2(int gp_rej) {SendCmd(0x42, gp_rej);}
   
   //63h 99d GetMBPregriatel() - АЦП
   public double getMonitor()
   {
	  int rv = SendCmd(0x63, 0);
	  // Scales the raw byte linearly, 0.01953125 per step, which is 5/256: a reply of 128 gives
	  // 2.5, 255 gives about 4.98.
	  return 0.01953125 * rv;
   }

    //5Ch 92d GetPlamyk()
   public int getPlamyk()
   {
      int rv = SendCmd(0x5C, 0);
      if(rv > 200) rv = 0;
      return rv;
   }

    //5Bh            91d InputPlamyk
   public void setPlamyk(int plamyk)
   {
       SendCmd(0x5B, plamyk);
   }

   //3Ch	60d Температура корпус
   public String getKorpusTemp()
   {
      int temp = SendCmd(0x3C, 0);
      // No range check here, so a failed exchange shows as "-1 *C".
      return String.format("%d *C", temp);
   }      
   
   //3Bh	59d Напрежение (в стотни от волта + 0.75 V)
   public String getZahrNaprezenie()
   {
	  double zhrn = 0.083984375;
	  
	  // Each raw step is 0.083984375 V; the product is truncated to hundredths before the 0.75 V
	  // offset is added. Example: raw 100 gives 839 + 75 = 914, shown as "9.14 V".
	  int nprzh = (int)(zhrn * SendCmd(0x3B, 0) * 100.0);
	  nprzh += 75;
	  
	  return String.format("%.2f V", nprzh/100.0);
   }
   
   // 35h		53d СвешаТ
   // 36h		54d Изг-ка
   public boolean setSvesht(boolean onoff)
   {
	   return 0 == SendCmd(onoff ? 0x35 : 0x36, 0);
   }

   // 30h	48d Пуска печката
   // 31h	49d Спира печката
   public boolean setPechka(boolean onoff)
   {
      return 0 == SendCmd(onoff ? 0x30 : 0x31, 0);
   }
   
    //37h		55d Кран вода вкл.
	//38h		56d Кран вода изкл.
	public boolean setVoda(boolean onoff)
	{
	   return 0 == SendCmd(onoff ? 0x37 : 0x38, 0);
    }	
	
   // Кадър: F6, команда, данни (по полубайт), контролна сума, CR; отговорът започва с F8
   private int DeepSendCmd(int _cmd, int _data)
   {
	   byte cmd = (byte)_cmd;
	   // Only the low 8 bits of the argument are sent; 256 goes out as 0.
	   byte data = (byte)_data;
	   
	   byte[] buff = new byte[6];
	   
	   buff[0] = (byte)(0xF6);
	   buff[1] = cmd;
	   
	   // Each data nibble travels in the high half of its byte with the low half set to F. For
	   // data 0x3A: buff[2] = 0xAF, buff[3] = 0x3F.
	   buff[2] = (byte)(((data << 4) & 0xF0) | 0xF);
	   buff[3] = (byte)((data & 0xF0) | 0xF);
	   
	   // контролната сума не бива да съвпада с CR
	   buff[4] = (byte)(buff[0] + buff[1] + buff[2] + buff[3]);
	   // Bytes are signed, so this only matches a sum of exactly 0x0D, which is then sent as 0xF2.
	   if(buff[4] == 0xD) buff[4] = (byte)(~buff[4]);
	   
	   buff[5] = (byte)(0xD);
	   
	   device.write(buff);
	   // Waits up to 2000 ms for a reply ending in CR.
	   byte[] answ = device.read(2000);
	   
	   // A reply is accepted only if it is six bytes long, starts with F8, echoes the command and
	   // ends with CR. Its checksum is not checked, and anything else, including a timeout, gives
	   // -1.
	   if((answ.length == 6) &&
			(answ[1] == cmd) &&
			(answ[0] == (byte)(0xF8))&&
			(answ[5] == 0xD))
	   {
		   // Reassembles the byte from the high nibbles of answ[3] and answ[2], the reverse of the
		   // request packing. Example: answ[2]=0xAF, answ[3]=0x3F gives 0x3A.
		   int result = (answ[3]&0xF0)|((answ[2]>>4)&0xF);
		   result &= 0xFF;
		   return result;
	   }
	   
	   return -1;
   }
   
   private int SendCmd(int _cmd, int _data)
   {
	   return DeepSendCmd( _cmd,  _data);
   }

   public void close()
   {
       // After close the device is null, so any later command on this object throws
       // NullPointerException.
       device.close();
       device = null;
   }
}
