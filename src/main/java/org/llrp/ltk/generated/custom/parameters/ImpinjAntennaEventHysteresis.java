/*
 * Holds a vendor-defined custom parameter with two required unsigned long values for antenna
 * connected and disconnected events, plus optional nested Custom parameters, and converts it to
 * and from LLRP binary and JDOM XML. encodeBinarySpecific writes the vendor identifier, the
 * subtype, the connected value, the disconnected value and each nested parameter.
 * decodeBinarySpecific reads the fixed fields back in that order, then parses the remaining bits
 * as TLV-framed Custom parameters. XML covers only the two values and the nested list; the
 * identifiers come from constants set in the constructors. Both encoders throw
 * MissingParameterException for a null value, checking the connected value before the disconnected
 * one.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong;

public class ImpinjAntennaEventHysteresis  extends Custom {
  /**
   * Identifying constants: every binary encoding begins with them, and decoding compares the bits
   * read against them but only logs a difference.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1526);
  public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(ImpinjAntennaEventHysteresis.class);
  /**
   * Required. It is encoded before antennaEventDisconnected in binary, and that order must match
   * decodeBinarySpecific.
   */
  protected UnsignedLong antennaEventConnected;
  protected UnsignedLong antennaEventDisconnected;
  
  /**
   * Optional nested parameters placed after both values. A null list is tolerated by both
   * encoders.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  /**
   * Sets the identifiers from the constants so that a setter-built object encodes correctly.
   */
  public ImpinjAntennaEventHysteresis () {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  /**
   * Identifiers are preset here since decodeXML reads only the two values and Custom children.
   */
  public ImpinjAntennaEventHysteresis (org.jdom.Element element) throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
    this.decodeXML(element);
  }

  /**
   * Round-trips the generic parameter through its binary form. The resulting identifiers are
   * whatever the bits hold, and a mismatch is only logged.
   */
  public ImpinjAntennaEventHysteresis (Custom customParameter) {
    this.decodeBinary(customParameter.encodeBinary());
  }
  
  public ImpinjAntennaEventHysteresis (LLRPBitList binaryData) {
    decodeBinary(binaryData);
  }

  /**
   * Output layout, in order: vendor identifier, subtype, connected value, disconnected value, then
   * each nested parameter in list order. decodeBinarySpecific reads them back in that same order.
   */
  public LLRPBitList encodeBinarySpecific() {
    LLRPBitList result = new LLRPBitList();

    if (this.vendorIdentifier == null) {
      LOGGER.warn(" vendorIdentifier not set");
    }
    result.append(this.vendorIdentifier.encodeBinary());
    
    if (this.parameterSubtype == null) {
      LOGGER.warn(" parameterSubtype not set");
    }
    result.append(this.parameterSubtype.encodeBinary());

    // When both values are missing, the exception names antennaEventConnected, because it is
    // checked first.
    if (this.antennaEventConnected == null) {
      LOGGER.warn(" antennaEventConnected not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaEventConnected not set");
    }
    result.append(this.antennaEventConnected.encodeBinary());

    if (this.antennaEventDisconnected == null) {
      LOGGER.warn(" antennaEventDisconnected not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaEventDisconnected not set");
    }
    result.append(this.antennaEventDisconnected.encodeBinary());

    // Null and empty lists both add nothing to the output.
    if (this.customList == null) {
      LOGGER.info(" customList not set");
    } else {
      for ( Custom anElement : this.customList ) {
        result.append(anElement.encodeBinary());
      }
    }


    return result;
  }

  /**
   * The element and all of its children use the prefixed namespace built on the next line. The
   * identifiers stay out of the XML.
   */
  public org.jdom.Content encodeXML(String name, org.jdom.Namespace namespace) {
    org.jdom.Namespace xmlns = org.jdom.Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.30");
    org.jdom.Element element = new org.jdom.Element(name, xmlns);  
    
    if (this.antennaEventConnected == null) {
      LOGGER.warn(" antennaEventConnected not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaEventConnected not set");
    } else {
      element.addContent(this.antennaEventConnected.encodeXML("AntennaEventConnected", xmlns));
    }

    if (this.antennaEventDisconnected == null) {
      LOGGER.warn(" antennaEventDisconnected not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaEventDisconnected not set");
    } else {
      element.addContent(this.antennaEventDisconnected.encodeXML("AntennaEventDisconnected", xmlns));
    }

    if (this.customList == null) {
      LOGGER.info("customList not set");
    } else {
      for ( Custom anElement : this.customList ) {
        // Each nested parameter becomes a child named after its class with the package removed;
        // for example, org.llrp.ltk.generated.parameters.Custom yields Custom.
        element.addContent(anElement.encodeXML( anElement.getClass().getName().replaceAll(
          anElement.getClass().getPackage().getName() + ".", "")
, xmlns));
      }
    }

    return element;
  }

  /**
   * Reading starts at bit 0 with the vendor identifier, so the caller passes bits that begin
   * there. currentPos advances by each field's length in turn.
   */
  protected void decodeBinarySpecific(LLRPBitList binaryData) {
    int currentPos =  0;
    this.vendorIdentifier = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    this.parameterSubtype = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    
    // A foreign vendor identifier or subtype is logged as an error, but parsing continues with the
    // values read.
    if (!this.vendorIdentifier.equals(VENDOR_ID) ) {
	   LOGGER.error( "custom vendor identifier "
	      + "-" + this.vendorIdentifier + "- does not match "
	      + "-" + VENDOR_ID + "-."
	   );
    }
    
    if (!this.parameterSubtype.equals(PARAMETER_SUBTYPE) ) {
 	   LOGGER.error( "custom subtype " + this.parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + "."
 	   );
     }  
    
    // Both values are read back to back using UnsignedLong.length(), in the same order
    // encodeBinarySpecific writes them.
    this.antennaEventConnected = new UnsignedLong(binaryData.subList( currentPos, UnsignedLong.length() ));
    currentPos += UnsignedLong.length();
    this.antennaEventDisconnected = new UnsignedLong(binaryData.subList( currentPos, UnsignedLong.length() ));
    currentPos += UnsignedLong.length();

    // Starts an empty list so that a second decode replaces, rather than extends, the earlier
    // entries.
    this.customList = new LinkedList<Custom>();
    int binaryDataLength = binaryData.length();

    // Each iteration frames one nested parameter from its header. The 16-bit byte length starts 16
    // bits past currentPos and is multiplied by 8; for example, a length of 20 means 160 bits are
    // consumed.
    while (currentPos < binaryDataLength) {
      final int bitsRead = 6;
      final int bitsPerByte = 8;
      // the 10-bit parameter type follows 6 reserved bits of the TLV header
      final int positionInLLRPMessage =
          currentPos + bitsRead;     
      SignedShort paramTypeNum = new SignedShort(binaryData.subList(positionInLLRPMessage, 10));
      LLRPBitList tmpBitList = binaryData.subList(currentPos + 2 * bitsPerByte, 2 * bitsPerByte);
      short paramLength = new SignedShort(tmpBitList).toShort();
      int paramBitCount = paramLength * bitsPerByte;
      // On a non-Custom type, a non-positive length or a length longer than the bits left, the
      // loop logs and stops. Earlier entries remain, and the trailing bits are dropped.
      if (!paramTypeNum.equals(Custom.TYPENUM) || paramBitCount <= 0
          || paramBitCount > binaryDataLength - currentPos) {
        LOGGER.warn("unexpected parameter of type " + paramTypeNum + " and length " + paramLength + " in customList");
        break;
      }
      Custom element = new Custom(binaryData.subList(currentPos, paramBitCount));
      this.customList.add(element);
      currentPos += paramBitCount;
    }
  }

  public void decodeXML(org.jdom.Element element) throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
     // Absent children leave the value as it was, null on a new object, so a later encode reports
     // the missing field.
     org.jdom.Element tmpElem = element.getChild("AntennaEventConnected", element.getNamespace());  
    if (tmpElem != null) {
      this.antennaEventConnected = new UnsignedLong(tmpElem);
    }

     tmpElem = element.getChild("AntennaEventDisconnected", element.getNamespace());  
    if (tmpElem != null) {
      this.antennaEventDisconnected = new UnsignedLong(tmpElem);
    }

    this.customList = new LinkedList<Custom>();
    // Looks in the element's own namespace first and falls back to the core LLRP namespace only if
    // nothing was found there.
    java.util.List children = element.getChildren("Custom", element.getNamespace());
    if ((children == null) || (children.isEmpty())) {
      children = element.getChildren("Custom",org.jdom.Namespace.getNamespace("llrp","http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
    }
    if ((children != null) && (!children.isEmpty()) ) {
      for (java.util.Iterator iterator = children.iterator(); iterator.hasNext();) {
        org.jdom.Element value = (org.jdom.Element) iterator.next();
        customList.add(new Custom(value));
        LOGGER.debug( "adding Custom to customList ");
      }
    } else {
      LOGGER.debug( "ImpinjAntennaEventHysteresis misses optional parameter of type customList" );
    }
  } 

  public void setAntennaEventConnected(UnsignedLong antennaEventConnected) {
                                this.antennaEventConnected = antennaEventConnected;
  }
  public void setAntennaEventDisconnected(UnsignedLong antennaEventDisconnected) {
                                this.antennaEventDisconnected = antennaEventDisconnected;
  }
  /**
   * Null is allowed here; the encoders skip a null list, and addToCustomList replaces it with a
   * new one.
   */
  public void setCustomList(List<Custom> customList) {
                                this.customList = customList;
  }
  public UnsignedLong getAntennaEventConnected() {
                                return this.antennaEventConnected;
  }
  public UnsignedLong getAntennaEventDisconnected() {
                                return this.antennaEventDisconnected;
  }
  /**
   * Returns the list itself, not a copy, so edits made through it change later encoding.
   */
  public List<Custom> getCustomList() {
                                return this.customList;
  }

  /**
   * Creates a list first if the current one is null.
   */
  public void addToCustomList (Custom element) {
    if (this.customList == null) {
      this.customList = new LinkedList<Custom>();
    }
    this.customList.add(element);

  }
  public static Integer length() {
                return 0;
  } 
  public String getName() {
                return "ImpinjAntennaEventHysteresis";
  }


}
