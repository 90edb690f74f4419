/*
 * Holds a vendor custom LLRP parameter made of a reduced-power mode, a list of unsigned-short
 * channel values and any nested Custom parameters, and converts it to and from LLRP bit lists and
 * JDOM XML. The constructors fix the vendor identifier and subtype, then may fill the fields by
 * decoding XML or bits. Binary encoding writes the vendor identifier, subtype, mode, 16 reserved
 * bits, the channel list and each nested Custom in that order, and decodeBinarySpecific reads them
 * back in the same order. Both encoders throw MissingParameterException while the mode or channel
 * list is null, so callers must set both first.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ImpinjReducedPowerMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Parameter added to support Impinj extension
 */
public class ImpinjReducedPowerFrequencyList  extends org.llrp.ltk.generated.parameters.Custom{

	/**
	 * Written by encodeBinarySpecific along with VENDOR_ID and compared on decode, where a
	 * mismatch is only logged and not rejected.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(27);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger.getLogger(ImpinjReducedPowerFrequencyList.class);
	/**
	 * Required: both encoders throw MissingParameterException when it is null.
	 */
	protected ImpinjReducedPowerMode reducedPowerMode; 
	protected UnsignedShortArray channelList; 
	/**
	 * Sixteen reserved bits written between the mode and the channel list; decode skips their
	 * width without reading them.
	 */
	private BitList reserved0 = new BitList(16);
	/**
	 * Optional nested parameters, encoded after the channel list in list order; it starts empty,
	 * so a new instance encodes none.
	 */
	private java.util.List<org.llrp.ltk.generated.parameters.Custom> customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>(); 

	/**
	 * Creates a new custom parameter having the vendor id -ImpinjReducedPowerFrequencyList.VENDOR_ID
 	 * and the custom parameter subtype -ImpinjReducedPowerFrequencyList.PARAMETER_SUBTYPE.
	 */
	public ImpinjReducedPowerFrequencyList()
	{
		super();
		// Set here so that encodeBinarySpecific has values to write; a later binary decode
		// overwrites both with the values read.
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * @param element element containing the XML configuration of this parameter
	 * @return instance of ImpinjReducedPowerFrequencyList created using the XML <br>
	 * -assumes that the custom parameter has the right parameter subtype.
	 */
	public ImpinjReducedPowerFrequencyList(Element element) throws InvalidLLRPMessageException
	{
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
		// Only fields whose child elements are present get set; missing ones stay null and surface
		// as MissingParameterException at encode time.
		decodeXML(element);
	}
	
	/**
	 * @param otherCustom parameter to convert into this type
	 * @return instance of ImpinjReducedPowerFrequencyList created from  customParameter by parsing its binary 
	 * representation
	 */
	public ImpinjReducedPowerFrequencyList(Custom otherCustom)
	{
		// Round-trips the other parameter through its binary form, so every field, vendor
		// identifier and subtype included, comes from the other's bits.
		this.decodeBinary(otherCustom.encodeBinary());
	}

	/**
	 * @param bitList binary representation of parameter
	 * @return ImpinjReducedPowerFrequencyList instance with parameter values as parsed from binary 
	 * representation in bitList
	 */
	public ImpinjReducedPowerFrequencyList(LLRPBitList bitList)
	{
		decodeBinary(bitList);
	}
	
	
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList result = new LLRPBitList();
			if (vendorIdentifier == null) 
				LOGGER.warn( " vendorIdentifier not set");
			// Field order here must match decodeBinarySpecific: vendor identifier, subtype, mode,
			// reserved bits, channel list, then nested Customs.
			result.append(vendorIdentifier.encodeBinary());
			if (parameterSubtype == null) 
				LOGGER.warn( " parameterSubtype not set");
			result.append(parameterSubtype.encodeBinary());
			if (reducedPowerMode == null) {
				LOGGER.warn( " reducedPowerMode not set");
				throw new MissingParameterException(" reducedPowerMode not set");
			}
			result.append(reducedPowerMode.encodeBinary());
			// The reserved bits keep the channel list at the position the decoder expects, one
			// reserved0 width after the mode.
			result.append(reserved0.encodeBinary());
			if (channelList == null) {
				LOGGER.warn( " channelList not set");
				throw new MissingParameterException(" channelList not set");
			}
			result.append(channelList.encodeBinary());
			if (customList == null) {
				LOGGER.info( " customList not set");
			} else {
				// Each entry writes its own header, from which the decoder later reads the type
				// and byte length needed to find the next entry.
				for (org.llrp.ltk.generated.parameters.Custom nextEntry : customList)
					result.append(nextEntry.encodeBinary());
			}
		return result;
	}


  	public Content encodeXML(String name,  Namespace llrpNS)
	{
		// All child elements, nested Customs included, are placed in this prefixed namespace
		// rather than in llrpNS.
		Namespace mimNS = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.30");
  		Element element = new Element(name, mimNS);
		    if (reducedPowerMode != null) 
		    	element.addContent(reducedPowerMode.encodeXML("ReducedPowerMode", mimNS));
		    else {
		    	LOGGER.warn(" reducedPowerMode not set");
		    	throw new MissingParameterException(" reducedPowerMode not set");
		    }
		if (channelList != null) 
		    	element.addContent(channelList.encodeXML("ChannelList", mimNS));
		    else {
		    	LOGGER.warn(" channelList not set");
		    	throw new MissingParameterException(" channelList not set");
		    }
			if (customList == null) {
				LOGGER.info("customList not set");
			} else {
				for (org.llrp.ltk.generated.parameters.Custom nextEntry : customList) {
 					// The element name is the class name with its package prefix removed, so a
 					// plain Custom entry becomes an element named Custom, the name decodeXML
 					// searches for.
 					element.addContent(nextEntry.encodeXML(nextEntry.getClass().getName().replaceAll(nextEntry.getClass().getPackage().getName() + ".", ""),mimNS));
				}
		    }
  		return element;
	}


	@Override
	protected void decodeBinarySpecific(LLRPBitList binaryString)
	{
		// Offset counts bits from the start of binaryString and moves past each field in the order
		// encodeBinarySpecific wrote them.
		int offset = 0;
		int fieldLength;
		vendorIdentifier = new UnsignedInteger(binaryString.subList(
						offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binaryString.subList(
						offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		short shortVal;
		// Mismatches are only logged; decoding continues with the values read.
		if(!vendorIdentifier.equals(VENDOR_ID))
		{
			LOGGER.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_ID + "-.");
	
		}
		if(! parameterSubtype.equals(PARAMETER_SUBTYPE))
		{
			LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
	
		}
		reducedPowerMode = new ImpinjReducedPowerMode(binaryString.subList(
						offset, ImpinjReducedPowerMode.length()));
		offset += ImpinjReducedPowerMode.length();
				offset = offset + reserved0.length();
		// Peeks at the element count without advancing offset, because UnsignedShortArray is then
		// built from the count and its entries together.
		shortVal = new SignedShort(binaryString.subList(offset, 
						UnsignedShort.length())).toShort();
		// element count field followed by the entries
		fieldLength = UnsignedShortArray.length()*shortVal + UnsignedShort.length() ; 
		// With a count of 3, fieldLength is three entry widths plus one count width, and exactly
		// that many bits go to UnsignedShortArray.
		channelList = new UnsignedShortArray(binaryString.subList(
						offset, fieldLength));
		offset += fieldLength;
		// Rounds offset up to the next byte boundary; a fieldLength of 36 bits would add 36 % 8 =
		// 4, so 8 - 4 = 4 padding bits.
		if(fieldLength%8 > 0)
		offset += 8 - fieldLength % 8;
		// Replaces any earlier list so a second decode does not append to old entries.
		customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>();	
		int tempInt;
		SignedShort tempType;
		// sub-parameters: 10-bit type at bit 6, length in bytes at bit 16
		while (offset < binaryString.length())
		{
			tempInt = offset + 6;
			tempType = new SignedShort(binaryString.subList(tempInt, 10));
			
			tempInt = offset + 16;
			int length;
			
			// The header length is in bytes and covers the whole sub-parameter, header included; a
			// value of 12 gives 96 bits, the step to the next sub-parameter.
			length = new SignedShort(binaryString.subList(tempInt, 16)).toShort()*8;
			// A zero, negative or overrunning length ends the loop, because offset could not
			// advance or would read past the end; entries decoded so far are kept.
			if (length <= 0 || offset + length > binaryString.length())
			{
				LOGGER.error("sub-parameter length " + length + " at offset " + offset + " is not valid.");
				break;
			}
			// Sub-parameters of any other type are stepped over by their length and not stored.
			if (!tempType.equals(TYPENUM))
			{
				LOGGER.warn("unexpected sub-parameter type " + tempType + " skipped.");
				offset += length;
				continue;
			}
 			if (tempType.equals(TYPENUM))
			{
				// The whole sub-parameter, header included, is handed to Custom to decode.
				org.llrp.ltk.generated.parameters.Custom newEntry  = 
						new org.llrp.ltk.generated.parameters.Custom(
		       		 binaryString.subList(offset, length));			        	 
		       	customList.add(newEntry);
		       	offset += length;
			}			
		}

	}

	@Override
	public void decodeXML(Element element)  throws InvalidLLRPMessageException
	{
		Element tmpParmElement;
		// Required children are looked up only in the parent element's own namespace.
		tmpParmElement = element.getChild("ReducedPowerMode", element.getNamespace());
		if (tmpParmElement != null)
			reducedPowerMode = new ImpinjReducedPowerMode(tmpParmElement);
		tmpParmElement = element.getChild("ChannelList", element.getNamespace());
		if (tmpParmElement != null)
			channelList = new UnsignedShortArray(tmpParmElement);
		customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		java.util.List<Element> listElement = element.getChildren("Custom", element.getNamespace());
		// Falls back to the core LLRP namespace when no Custom children are found in the parent's
		// namespace.
		if (listElement == null || listElement.isEmpty())
			listElement = element.getChildren("Custom", Namespace.getNamespace("llrp", "http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
		if (listElement != null && !listElement.isEmpty())
		{
			for(Element subElement: listElement)
			{
				customList.add(new org.llrp.ltk.generated.parameters.Custom(subElement));
				LOGGER.debug("adding Custom to customList ");
			}
		}
		else 
		{
			LOGGER.debug("ImpinjReducedPowerFrequencyList misses optional parameter of type customList");
		}
	}

	public void setReducedPowerMode(ImpinjReducedPowerMode reducedPowerMode)
	{
		this.reducedPowerMode = reducedPowerMode;
	}
	public void setChannelList(UnsignedShortArray channelList)
	{
		this.channelList = channelList;
	}
	/**
	 * Stores the caller's list itself, so later changes to it show in encoding; a null list makes
	 * both encoders skip nested entries.
	 */
	public void setCustomList(java.util.List<org.llrp.ltk.generated.parameters.Custom> customList)
	{
		this.customList = customList;
	}
	
	public ImpinjReducedPowerMode getReducedPowerMode()
	{
		return this.reducedPowerMode;
	}
	public UnsignedShortArray getChannelList()
	{
		return this.channelList;
	}
	public java.util.List<org.llrp.ltk.generated.parameters.Custom> getCustomList()
	{
		return this.customList;
	}
	public void addToCustomList(org.llrp.ltk.generated.parameters.Custom customListItem)
	{
		// Recreates the list after setCustomList(null), so adding still works.
		if (customList == null)
			customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		customList.add(customListItem);
	}

	
	/**
	 * Returns 0 rather than a fixed bit width, because the encoded size depends on the channel
	 * count and the nested entries.
	 */
	public static Integer length() {
		return 0;
	}
	
	public String getName(){
		return "ImpinjReducedPowerFrequencyList";
	}
}
