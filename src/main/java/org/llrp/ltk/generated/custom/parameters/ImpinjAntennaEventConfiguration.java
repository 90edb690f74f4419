/*
 * Holds a vendor-defined custom parameter that carries one flag for antenna attempt notifications
 * plus any nested Custom parameters, and converts it between LLRP binary bits and a JDOM XML
 * element. Binary encoding writes the vendor identifier, the subtype, the flag, seven reserved
 * bits and then each nested parameter. Binary decoding reads the same sequence back, then walks
 * the remaining bits as a chain of TLV-framed Custom parameters. XML encoding and decoding cover
 * only the flag and the nested list; the constructors preload the identifier constants instead.
 * Either encoder throws MissingParameterException while the flag is unset.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;

/**
 *  
 Supports enabling or disabling antenna attempt notification events.
 *
 */

public class ImpinjAntennaEventConfiguration  extends Custom {
  /**
   * Constants written at the front of every binary encoding and compared against on decoding,
   * where a mismatch is only logged.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1576);
  public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(ImpinjAntennaEventConfiguration.class);
  /**
   * Required field: both encodeBinarySpecific and encodeXML throw MissingParameterException while
   * this is null.
   */
  protected Bit enableAntennaAttemptNotification;
  
  /**
   * Reserved bits appended right after the flag. Decoding steps over the same seven bits without
   * storing them, so incoming reserved content is not kept.
   */
  private BitList reserved0 = new BitList(7);
  
  /**
   * Nested parameters emitted after the fixed fields, as bits or as child elements. It may be
   * null, in which case both encoders log and skip it.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  /**
   * Preloads the identifying constants so an object filled in through setters encodes with the
   * expected vendor identifier and subtype.
   */
  public ImpinjAntennaEventConfiguration () {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  /**
   * The constants are set before decodeXML because the XML form carries no vendor identifier or
   * subtype.
   */
  public ImpinjAntennaEventConfiguration (org.jdom.Element element) throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
    this.decodeXML(element);
  }

  /**
   * Reinterprets a generic Custom by encoding it to bits and decoding those bits as this type.
   * Vendor identifier and subtype then come from the bits, not from the constants.
   */
  public ImpinjAntennaEventConfiguration (Custom customParameter) {
    this.decodeBinary(customParameter.encodeBinary());
  }
  
  public ImpinjAntennaEventConfiguration (LLRPBitList binaryData) {
    decodeBinary(binaryData);
  }

  /**
   * Fields are appended in exactly the order decodeBinarySpecific reads them, so reordering here
   * breaks round-tripping.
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

    if (this.enableAntennaAttemptNotification == null) {
      LOGGER.warn(" enableAntennaAttemptNotification not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" enableAntennaAttemptNotification not set");
    }
    result.append(this.enableAntennaAttemptNotification.encodeBinary());

    result.append(  this.reserved0.encodeBinary() );
    // A null or empty list contributes no bits.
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
   * Every child element shares the prefixed namespace built on the next line. Vendor identifier
   * and subtype are not written to XML.
   */
  public org.jdom.Content encodeXML(String name, org.jdom.Namespace namespace) {
    org.jdom.Namespace xmlns = org.jdom.Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.30");
    org.jdom.Element element = new org.jdom.Element(name, xmlns);  
    
    if (this.enableAntennaAttemptNotification == null) {
      LOGGER.warn(" enableAntennaAttemptNotification not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" enableAntennaAttemptNotification not set");
    } else {
      element.addContent(this.enableAntennaAttemptNotification.encodeXML("EnableAntennaAttemptNotification", xmlns));
    }

    if (this.customList == null) {
      LOGGER.info("customList not set");
    } else {
      for ( Custom anElement : this.customList ) {
        // The child element name is the class name with its package prefix stripped, so a plain
        // Custom in org.llrp.ltk.generated.parameters is written as Custom.
        element.addContent(anElement.encodeXML( anElement.getClass().getName().replaceAll(
          anElement.getClass().getPackage().getName() + ".", "")
, xmlns));
      }
    }

    return element;
  }

  /**
   * The bits passed in start directly at the vendor identifier. currentPos marks the next unread
   * bit, first through the fixed fields and then through the trailing Custom list.
   */
  protected void decodeBinarySpecific(LLRPBitList binaryData) {
    int currentPos =  0;
    this.vendorIdentifier = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    this.parameterSubtype = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    
    // Mismatches are only logged: decoding goes on and keeps the values read from the bits.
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
    
    this.enableAntennaAttemptNotification = new Bit(binaryData.subList(currentPos, Bit.length()));
    currentPos +=    Bit.length();

    currentPos += this.reserved0.length();

    // Replaces any earlier list, so repeated decoding does not accumulate entries.
    this.customList = new LinkedList<Custom>();
    int binaryDataLength = binaryData.length();

    // Each pass reads one header: the byte length sits 16 bits after currentPos. For example, a
    // length field of 12 gives 96 bits; the entry is accepted if at least 96 bits remain, and
    // currentPos then advances by 96.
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
      // Stops at the first entry that is not a Custom, has a zero or negative length, or runs past
      // the end. Lengths above 32767 read as negative through the signed short. Entries parsed
      // before that point are kept.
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
     // A missing child leaves the flag unset, which makes a later encode throw
     // MissingParameterException.
     org.jdom.Element tmpElem = element.getChild("EnableAntennaAttemptNotification", element.getNamespace());  
    if (tmpElem != null) {
      this.enableAntennaAttemptNotification = new Bit(tmpElem);
    }

    this.customList = new LinkedList<Custom>();
    // Custom children are searched in this element's namespace first. The core LLRP namespace is
    // tried only when that search finds none, so the two are never mixed.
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
      LOGGER.debug( "ImpinjAntennaEventConfiguration misses optional parameter of type customList" );
    }
  } 

  public void setEnableAntennaAttemptNotification(Bit enableAntennaAttemptNotification) {
                                this.enableAntennaAttemptNotification = enableAntennaAttemptNotification;
  }
  /**
   * Accepts null; the encoders then skip the list, and addToCustomList creates a fresh one.
   */
  public void setCustomList(List<Custom> customList) {
                                this.customList = customList;
  }
  public Bit getEnableAntennaAttemptNotification() {
                                return this.enableAntennaAttemptNotification;
  }
  /**
   * Returns the live list, so changes made through it show up in later encodings.
   */
  public List<Custom> getCustomList() {
                                return this.customList;
  }

  /**
   * Recreates the list when it was set to null, then appends.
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
                return "ImpinjAntennaEventConfiguration";
  }


}
