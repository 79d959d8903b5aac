/*
 * Overrides every public method of Pechka with fixed results, so screens can run without a
 * Bluetooth link. The no-argument Pechka constructor leaves device null, and because each method
 * is overridden, none of them reaches SendCmd, which would dereference that null device. Setters
 * discard their argument, on/off switches, Ping and the save and load calls all report success,
 * and getters return constant numbers or short strings.
 */
package galderix.orbbasto52;

public class pechka_tst extends Pechka
{
    @Override
    public int getGorene() {
        // 123 lies within the 0 to 200 range that Pechka's getter passes through; it turns larger
        // values into 0.
        return 123;
    }

    @Override
    public void setGorene(int gorene) {
    }

    @Override
    public boolean getSvesht()
    {
        // Pechka returns true only for a reply byte of 0xFF, so false matches any other reply.
        return false;
    }

    @Override
    public int getErrors() {
        // Pechka returns the raw reply byte here, or -1 when the reply frame is invalid.
        return 45;
    }

    @Override
    public boolean Ping() {
        return true;
    }

    @Override
    public boolean saveSettings() {
        return true;
    }

    @Override
    public boolean loadFactorySettings() {
        return true;
    }

    @Override
    public int getRejim() {
        return 4;
    }

    @Override
    public int getVremeRabota() {
        return 1;
    }

    @Override
    public void setVremeRabota(int vrr) {
    }

    @Override
    public int getPregriavane() {
        return 1;
    }

    @Override
    public void setPregriavane(int psg) {
    }

    @Override
    public int getOhlajdane() {
        return 1;
    }

    @Override
    public void setOhlajdane(int oh) {
    }

    @Override
    public boolean setVent(boolean onoff) {
        return true;
    }

    @Override
    public void setVENT_stepen(int stepen) {
    }

    @Override
    public void setVENT_temp(int temp) {
    }

    @Override
    public int getVENT_stepen() {
        return 1;
    }

    @Override
    public int getVENT_temp() {
        return 1;
    }

    @Override
    public boolean setTurbina(boolean onoff) {
        return true;
    }

    @Override
    public void setTB_Palene(int tb_palene) {
    }

    @Override
    public void setTB_RejG1(int tb_rej) {

    }

    @Override
    public void setTB_RejG2(int tb_rej) {

    }

    @Override
    public int getTB_Palene() {
        return 1;
    }

    @Override
    public int getTB_RejG1() {
        return 1;
    }

    @Override
    public int getTB_RejG2() {
        return 1;
    }

    @Override
    public boolean setGorivnaPompa(boolean onoff) {
        return true;
    }

    @Override
    public int getGP_Palene() {
        return 1;
    }

    @Override
    public int getGP_RejG1() {
        return 1;
    }

    @Override
    public int getGP_RejG2() {
        return 1;
    }

    @Override
    public void setGP_Palene(int gp_palene) {
    }

    @Override
    public void setGP_RejG1(int gp_rej) {
    }

    @Override
    public void setGP_RejG2(int gp_rej) {

    }

    @Override
    public double getMonitor() {
        // Pechka computes raw × 0.01953125, so raw 148 gives 2.890625; this returns 2.9 directly.
        return 2.9;
    }

    @Override
    public int getPlamyk() {
        return 1;
    }

    @Override
    public void setPlamyk(int plamyk) {
    }

    @Override
    public String getKorpusTemp() {
        // Pechka's version returns the raw byte formatted as "<number> *C", not a plain word.
        return "korpusa";
    }

    @Override
    public boolean setSvesht(boolean onoff) {
        return true;
    }

    @Override
    public boolean setPechka(boolean onoff) {
        return true;
    }

    @Override
    public boolean setVoda(boolean onoff) {
        return true;
    }

    @Override
    public String getZahrNaprezenie() {
        // Pechka's version for raw 100 computes (int)(0.083984375 × 100 × 100) = 839, adds 75 and
        // shows "9.14 V".
        return "1kv";
    }

    @Override
    public void close() {

    }
}
