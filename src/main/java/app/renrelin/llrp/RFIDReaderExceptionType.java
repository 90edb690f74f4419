/*
 * Labels reader failure kinds with constants whose string value matches their name, except
 * Unknown. getExceptionType turns a name string back into a constant, falling back to Unknown for
 * any name outside the known list. toString returns the stored value, not name().
 */
package app.renrelin.llrp;

/**
 * Enum to classify the exceptions caused while connected to the
 * RFID reader.
 */
public enum RFIDReaderExceptionType {
    Failed_To_Add_RO_Spec("Failed_To_Add_RO_Spec"),
    Failed_To_Set_Reader_Config("Failed_To_Set_Reader_Config"),
    Failed_To_Enable_RO_Spec("Failed_To_Enable_RO_Spec"),
    Failed_To_Delete_RO_Spec("Failed_To_Delete_RO_Spec"),
    Failed_To_Get_RO_Spec("Failed_To_Get_RO_Spec"),
    Failed_To_Start_RO_Spec("Failed_To_Start_RO_Spec"),
    Failed_To_Stop_RO_Spec("Failed_To_Stop_RO_Spec"),
    Failed_To_Get_Reader_Config("Failed_To_Get_Reader_Config"),
    LLRP_Connection_Attempt_Failed_Exception("LLRP_Connection_Attempt_Failed_Exception"),
    /**
     * The value is lowercase "unknown", so toString and name() differ for this constant alone.
     */
    Unknown("unknown");


    private final String value;

    RFIDReaderExceptionType(String value) {
        this.value = value;
    }

    /**
     * Unlike plain valueOf, an unrecognised name gives Unknown instead of throwing
     * IllegalArgumentException; a null name throws NullPointerException inside isValidName.
     */
    public static RFIDReaderExceptionType getExceptionType(String name) {
        if(isValidName(name)) {
            return valueOf(RFIDReaderExceptionType.class, name);

        }else {
            return Unknown;
        }
    }

    /**
     * Case-sensitive match on every constant name except Unknown, so a constant added to the enum
     * maps to Unknown until it is listed here.
     */
    private static boolean isValidName(String name) {
        if(name.equals("Failed_To_Add_RO_Spec")) {
            return true;
        }else if(name.equals("Failed_To_Set_Reader_Config")){
            return true;
        }else if(name.equals("Failed_To_Enable_RO_Spec")){
            return true;
        }else if(name.equals("Failed_To_Delete_RO_Spec")){
            return true;
        }else if(name.equals("Failed_To_Get_RO_Spec")){
            return true;
        }else if(name.equals("Failed_To_Start_RO_Spec")){
            return true;
        }else if(name.equals("Failed_To_Stop_RO_Spec")){
            return true;
        }else if(name.equals("LLRP_Connection_Attempt_Failed_Exception")) {
            return true;
        }else if (name.equals("Failed_To_Get_Reader_Config")) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String toString(){
        return value;
    }

}
