/*
 * Holds a vendor custom LLRP parameter carrying one requested-data type plus any nested Custom
 * parameters, and converts it to and from LLRP bit lists and JDOM XML. Constructors fix the vendor
 * identifier and subtype, then may fill fields by decoding XML or bits. encodeBinarySpecific
 * writes vendor identifier, subtype, requested-data type and each nested Custom in that order, and
 * decodeBinarySpecific reads them back in the same order. Both encoders throw
 * MissingParameterException while requestedData is null, so it has to be set or decoded first.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ImpinjRequestedDataType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * Parameter added to support Impinj extension
 */
public class ImpinjRequestedData  extends org.llrp.ltk.generated.parameters.Custom{

	/**
	 * Paired with VENDOR_ID when encoding; on decode a different value is logged and decoding goes
	 * on.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(21);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger.getLogger(ImpinjRequestedData.class);
	/**
	 * Required: both encoders throw when it is null.
	 */
	protected ImpinjRequestedDataType requestedData; 
	/**
	 * Optional nested parameters, written after requestedData in list order; empty by default.
	 */
	private java.util.List<org.llrp.ltk.generated.parameters.Custom> customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>(); 

	/**
	 * Creates a new custom parameter having the vendor id -ImpinjRequestedData.VENDOR_ID
 	 * and the custom parameter subtype -ImpinjRequestedData.PARAMETER_SUBTYPE.
	 */
	public ImpinjRequestedData()
	{
		super();
		vendorIdentifier = VENDOR_ID;
		// Gives encodeBinarySpecific values to write; a binary decode replaces them with the
		// values read.
		parameterSubtype = PARAMETER_SUBTYPE;
	}

	/**
	 * @param element element containing the XML configuration of this parameter
	 * @return instance of ImpinjRequestedData created using the XML <br>
	 * -assumes that the custom parameter has the right parameter subtype.
	 */
	public ImpinjRequestedData(Element element) throws InvalidLLRPMessageException
	{
		super();
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
		// A missing RequestedData child leaves the field null, which only fails once the object is
		// encoded.
		decodeXML(element);
	}
	
	/**
	 * @param otherCustom parameter to convert into this type
	 * @return instance of ImpinjRequestedData created from  customParameter by parsing its binary 
	 * representation
	 */
	public ImpinjRequestedData(Custom otherCustom)
	{
		// Encodes the other parameter and decodes the result, so every field, vendor identifier
		// and subtype included, comes from its bits.
		this.decodeBinary(otherCustom.encodeBinary());
	}

	/**
	 * @param bitList binary representation of parameter
	 * @return ImpinjRequestedData instance with parameter values as parsed from binary 
	 * representation in bitList
	 */
	public ImpinjRequestedData(LLRPBitList bitList)
	{
		decodeBinary(bitList);
	}
	
	
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList result = new LLRPBitList();
			if (vendorIdentifier == null) 
				LOGGER.warn( " vendorIdentifier not set");
			// This order, vendor identifier, subtype, requestedData, then nested Customs, must
			// match decodeBinarySpecific.
			result.append(vendorIdentifier.encodeBinary());
			if (parameterSubtype == null) 
				LOGGER.warn( " parameterSubtype not set");
			result.append(parameterSubtype.encodeBinary());
			if (requestedData == null) {
				LOGGER.warn( " requestedData not set");
				throw new MissingParameterException(" requestedData not set");
			}
			result.append(requestedData.encodeBinary());
			if (customList == null) {
				LOGGER.info( " customList not set");
			} else {
				// Each entry's own header gives the decoder its type and byte length.
				for (org.llrp.ltk.generated.parameters.Custom nextEntry : customList)
					result.append(nextEntry.encodeBinary());
			}
		return result;
	}


  	public Content encodeXML(String name,  Namespace llrpNS)
	{
		// All child elements, nested Customs too, use this prefixed namespace rather than llrpNS.
		Namespace mimNS = Namespace.getNamespace("Impinj", "http://developer.impinj.com/ltk/schema/encoding/xml/1.30");
  		Element element = new Element(name, mimNS);
		    if (requestedData != null) 
		    	element.addContent(requestedData.encodeXML("RequestedData", mimNS));
		    else {
		    	LOGGER.warn(" requestedData not set");
		    	throw new MissingParameterException(" requestedData not set");
		    }
			if (customList == null) {
				LOGGER.info("customList not set");
			} else {
				for (org.llrp.ltk.generated.parameters.Custom nextEntry : customList) {
 					// Uses the class name without its package, so a Custom entry becomes an
 					// element named Custom, the name decodeXML reads back.
 					element.addContent(nextEntry.encodeXML(nextEntry.getClass().getName().replaceAll(nextEntry.getClass().getPackage().getName() + ".", ""),mimNS));
				}
		    }
  		return element;
	}


	@Override
	protected void decodeBinarySpecific(LLRPBitList binaryString)
	{
		// Bit offset into binaryString, moved past each field in encode order.
		int offset = 0;
		vendorIdentifier = new UnsignedInteger(binaryString.subList(
						offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binaryString.subList(
						offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		// A mismatch is logged only; the decoded values are kept.
		if(!vendorIdentifier.equals(VENDOR_ID))
		{
			LOGGER.error("custom vendor identifier -" + vendorIdentifier + "- does not match -" + VENDOR_ID + "-.");
	
		}
		if(! parameterSubtype.equals(PARAMETER_SUBTYPE))
		{
			LOGGER.error("custom subtype " + parameterSubtype + " identifier does not match " + PARAMETER_SUBTYPE + ".");
	
		}
		// requestedData sits right after the two identifier fields and spans
		// ImpinjRequestedDataType.length() bits.
		requestedData = new ImpinjRequestedDataType(binaryString.subList(
						offset, ImpinjRequestedDataType.length()));
		offset += ImpinjRequestedDataType.length();
		// Replaced on each decode so old entries are not carried over.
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
			
			// Header byte length times 8; it covers the whole sub-parameter, so a value of 10
			// advances offset by 80 bits.
			length = new SignedShort(binaryString.subList(tempInt, 16)).toShort()*8;
			// A zero, negative or overrunning length ends the loop, since offset would stall or
			// run past the end; entries already added are kept.
			if (length <= 0 || offset + length > binaryString.length())
			{
				LOGGER.error("sub-parameter length " + length + " at offset " + offset + " is not valid.");
				break;
			}
			// Other types are skipped by their length and not stored.
			if (!tempType.equals(TYPENUM))
			{
				LOGGER.warn("unexpected sub-parameter type " + tempType + " skipped.");
				offset += length;
				continue;
			}
 			if (tempType.equals(TYPENUM))
			{
				// Custom decodes the whole sub-parameter, starting at its header.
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
		// Searched only in the parent's namespace; if absent, requestedData keeps its earlier
		// value.
		tmpParmElement = element.getChild("RequestedData", element.getNamespace());
		if (tmpParmElement != null)
			requestedData = new ImpinjRequestedDataType(tmpParmElement);
		customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		java.util.List<Element> listElement = element.getChildren("Custom", element.getNamespace());
		// Retries in the core LLRP namespace when the parent's namespace holds no Custom children.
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
			LOGGER.debug("ImpinjRequestedData misses optional parameter of type customList");
		}
	}

	public void setRequestedData(ImpinjRequestedDataType requestedData)
	{
		this.requestedData = requestedData;
	}
	/**
	 * Keeps the caller's list object itself; null makes both encoders skip nested entries.
	 */
	public void setCustomList(java.util.List<org.llrp.ltk.generated.parameters.Custom> customList)
	{
		this.customList = customList;
	}
	
	public ImpinjRequestedDataType getRequestedData()
	{
		return this.requestedData;
	}
	public java.util.List<org.llrp.ltk.generated.parameters.Custom> getCustomList()
	{
		return this.customList;
	}
	public void addToCustomList(org.llrp.ltk.generated.parameters.Custom customListItem)
	{
		// Rebuilds the list if it was set to null, so adding still works.
		if (customList == null)
			customList = new LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		customList.add(customListItem);
	}

	
	/**
	 * Returns 0 instead of a fixed bit width, since the size depends on the nested entries.
	 */
	public static Integer length() {
		return 0;
	}
	
	public String getName(){
		return "ImpinjRequestedData";
	}
}
