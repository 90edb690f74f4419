/*
 * The toolkit reads this parameter from bits or from XML and can write it back in either form. The
 * binary form carries the vendor id and subtype in the data itself. The XML form carries only the
 * limit, so the XML constructor fills both ids from the constants before decoding.
 */
package org.llrp.ltk.generated.custom.parameters;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom parameter inside ImpinjDirectionConfig: the number of user tags the direction
 * feature expects. Binary layout: vendor id, subtype, then the 16-bit limit. The subtype number
 * is this project's own; no vendor definition was at hand.
 */
public class ImpinjDirectionUserTagPopulationLimit extends Custom {

	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1570);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	protected UnsignedShort userTagPopulationLimit;

	public ImpinjDirectionUserTagPopulationLimit(LLRPBitList bitList) {
		decodeBinary(bitList);
	}

	public ImpinjDirectionUserTagPopulationLimit(Element element) {
		vendorIdentifier = VENDOR_ID;
		parameterSubtype = PARAMETER_SUBTYPE;
		decodeXML(element);
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Writes a 32-bit vendor id, a 32-bit subtype and a 16-bit limit, 80 bits in all. A null
		// limit, as after XML without the child, makes this throw NullPointerException.
		LLRPBitList result = new LLRPBitList();
		result.append(vendorIdentifier.encodeBinary());
		result.append(parameterSubtype.encodeBinary());
		result.append(userTagPopulationLimit.encodeBinary());
		return result;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Fields start at offsets 0, 32 and 64, so the limit is read from bits 64 to 79. The
		// vendor id and subtype are taken as found and are not compared with the constants.
		int offset = 0;
		vendorIdentifier = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		userTagPopulationLimit = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
	}

	@Override
	public Content encodeXML(String name, Namespace ns) {
		Element element = new Element(name, ns);
		// This child name must match the one decodeXML looks up; otherwise a write followed by a
		// read loses the limit.
		element.addContent(userTagPopulationLimit.encodeXML("UserTagPopulationLimit", ns));
		return element;
	}

	@Override
	public void decodeXML(Element element) {
		Element limit = element.getChild("UserTagPopulationLimit", element.getNamespace());
		if (limit != null) {
			userTagPopulationLimit = new UnsignedShort(limit);
		}
	}
}
