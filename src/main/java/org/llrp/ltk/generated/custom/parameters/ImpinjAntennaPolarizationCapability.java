/*
 * Holds a vendor-defined custom parameter that describes antenna polarization: a polarization type
 * enumeration, an antenna ID offset and optional nested Custom parameters, with conversion to and
 * from LLRP binary and JDOM XML. Binary encoding lays out the vendor identifier, the subtype, the
 * type, the offset and each nested parameter. Decoding reads the fixed fields in that order, then
 * walks the remaining bits as TLV-framed Custom parameters. XML holds Type, AntennaIDOffset and
 * Custom children but no identifiers, which the constructors take from constants. Both encoders
 * throw MissingParameterException when the type or the offset is unset, checking the type first.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.llrp.ltk.generated.custom.enumerations.ImpinjAntennaPolarizationType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 *  
Provides information on the polarization method used by the specified antennaID. The AntennaIDOffset field indicates which antenna is described in this parameter.
 */

public class ImpinjAntennaPolarizationCapability  extends Custom {
  /**
   * Written first in every binary encoding and checked on decode, where a mismatch is only logged.
   */
  public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1564);
  public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

  private static final Logger LOGGER = Logger.getLogger(ImpinjAntennaPolarizationCapability.class);
  /**
   * Required polarization type, encoded before antennaIDOffset. Its bit width is taken from
   * ImpinjAntennaPolarizationType.length() during decoding.
   */
  protected ImpinjAntennaPolarizationType type;
  /**
   * Required offset, read as an UnsignedShort directly after the type.
   */
  protected UnsignedShort antennaIDOffset;
  
  /**
   * Trailing nested parameters. Null is tolerated, and the encoders then emit nothing for it.
   */
  private List<Custom> customList = new LinkedList<Custom>();

  /**
   * Presets the identifiers so that an object assembled through setters encodes with the expected
   * vendor identifier and subtype.
   */
  public ImpinjAntennaPolarizationCapability () {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
  }
  
  /**
   * XML has no identifier fields, so the constants are set before decodeXML runs.
   */
  public ImpinjAntennaPolarizationCapability (org.jdom.Element element) throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
	  vendorIdentifier = VENDOR_ID;
	  parameterSubtype = PARAMETER_SUBTYPE;
    this.decodeXML(element);
  }

  /**
   * Converts a generic Custom by encoding it and decoding the bits as this type. Identifier values
   * then come from those bits.
   */
  public ImpinjAntennaPolarizationCapability (Custom customParameter) {
    this.decodeBinary(customParameter.encodeBinary());
  }
  
  public ImpinjAntennaPolarizationCapability (LLRPBitList binaryData) {
    decodeBinary(binaryData);
  }

  /**
   * Appends the fields in the order decodeBinarySpecific expects: identifiers, type, offset, then
   * nested parameters in list order.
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

    // Checked before antennaIDOffset, so when both are unset the exception names the type.
    if (this.type == null) {
      LOGGER.warn(" type not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" type not set");
    }
    result.append(this.type.encodeBinary());

    if (this.antennaIDOffset == null) {
      LOGGER.warn(" antennaIDOffset not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaIDOffset not set");
    }
    result.append(this.antennaIDOffset.encodeBinary());

    // A null or empty list leaves the output ending at the offset.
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
   * Builds the element and its children in the prefixed namespace created on the next line.
   * Identifiers are not part of the XML form.
   */
  public org.jdom.Content encodeXML(String name, org.jdom.Namespace namespace) {
    org.jdom.Namespace xmlns = org.jdom.Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.30");
    org.jdom.Element element = new org.jdom.Element(name, xmlns);  
    
    if (this.type == null) {
      LOGGER.warn(" type not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" type not set");
    } else {
      element.addContent(this.type.encodeXML("Type", xmlns));
    }

    if (this.antennaIDOffset == null) {
      LOGGER.warn(" antennaIDOffset not set");
      throw new org.llrp.ltk.exceptions.MissingParameterException(" antennaIDOffset not set");
    } else {
      element.addContent(this.antennaIDOffset.encodeXML("AntennaIDOffset", xmlns));
    }

    if (this.customList == null) {
      LOGGER.info("customList not set");
    } else {
      for ( Custom anElement : this.customList ) {
        // The child name is the class name minus its package, so a Custom from
        // org.llrp.ltk.generated.parameters is written as Custom.
        element.addContent(anElement.encodeXML( anElement.getClass().getName().replaceAll(
          anElement.getClass().getPackage().getName() + ".", "")
, xmlns));
      }
    }

    return element;
  }

  /**
   * The input starts at the vendor identifier. currentPos steps over each fixed field by its
   * type's length before the Custom list is parsed.
   */
  protected void decodeBinarySpecific(LLRPBitList binaryData) {
    int currentPos =  0;
    this.vendorIdentifier = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    this.parameterSubtype = new UnsignedInteger(binaryData.subList( currentPos, UnsignedInteger.length() ));
    currentPos += UnsignedInteger.length();
    
    // Identifier mismatches are logged as errors only, and the decoded values are kept.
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
    
    // The enumeration decodes from a slice sized by its own length(), and the offset follows
    // immediately after it.
    this.type = new ImpinjAntennaPolarizationType(binaryData.subList( currentPos, ImpinjAntennaPolarizationType.length() ));
    currentPos += ImpinjAntennaPolarizationType.length();
    this.antennaIDOffset = new UnsignedShort(binaryData.subList( currentPos, UnsignedShort.length() ));
    currentPos += UnsignedShort.length();

    // A fresh list means a repeated decode replaces the earlier entries.
    this.customList = new LinkedList<Custom>();
    int binaryDataLength = binaryData.length();

    // One nested parameter per pass. Its byte length is read 16 bits past currentPos and converted
    // to bits; for example, a length of 8 gives 64 bits, and currentPos moves on by 64 when
    // accepted.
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
      // Parsing stops with a warning at the first entry that is not a Custom, has a length of zero
      // or less (values above 32767 turn negative in the signed short), or would overrun the data.
      // Entries already added stay.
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
     // A missing Type or AntennaIDOffset child leaves that field unchanged, so encoding a new
     // object then throws MissingParameterException.
     org.jdom.Element tmpElem = element.getChild("Type", element.getNamespace());  
    if (tmpElem != null) {
      this.type = new ImpinjAntennaPolarizationType(tmpElem);
    }

     tmpElem = element.getChild("AntennaIDOffset", element.getNamespace());  
    if (tmpElem != null) {
      this.antennaIDOffset = new UnsignedShort(tmpElem);
    }

    this.customList = new LinkedList<Custom>();
    // Custom children come from this element's namespace if any exist there. Otherwise the core
    // LLRP namespace is searched.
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
      LOGGER.debug( "ImpinjAntennaPolarizationCapability misses optional parameter of type customList" );
    }
  } 

  public void setType(ImpinjAntennaPolarizationType type) {
                                this.type = type;
  }
  public void setAntennaIDOffset(UnsignedShort antennaIDOffset) {
                                this.antennaIDOffset = antennaIDOffset;
  }
  /**
   * Null is accepted; the encoders then log and skip the list, and addToCustomList rebuilds it.
   */
  public void setCustomList(List<Custom> customList) {
                                this.customList = customList;
  }
  public ImpinjAntennaPolarizationType getType() {
                                return this.type;
  }
  public UnsignedShort getAntennaIDOffset() {
                                return this.antennaIDOffset;
  }
  /**
   * Returns the list itself, so outside changes affect later encodings.
   */
  public List<Custom> getCustomList() {
                                return this.customList;
  }

  /**
   * Recreates the list if it is null, then appends the element.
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
                return "ImpinjAntennaPolarizationCapability";
  }


}
