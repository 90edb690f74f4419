/*
 * Holds an LLRP custom parameter carrying two 16-bit interval values, a field-of-view value, an
 * optional ImpinjDirectionUserTagPopulationLimit sub-parameter and a list of further Custom
 * parameters. Instances are built empty, from XML, from a bit list, or from a generic Custom whose
 * bits are re-decoded as this type. Binary encoding writes vendor id, subtype, the three required
 * fields, the optional sub-parameter, then each Custom in list order, and decodeBinarySpecific
 * reads them back in that same order. XML encoding writes the same fields under the Impinj
 * namespace, and decodeXML reads them from the root's namespace, trying the LLRP core namespace
 * for the sub-parameter and Custom children when they are absent there. Encoding throws
 * MissingParameterException when a required field is null.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ImpinjDirectionFieldOfView;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class ImpinjDirectionConfig extends Custom {

	/**
	 * Used with VENDOR_ID to tell this parameter apart from other Custom parameters;
	 * decodeBinarySpecific only logs an error on a mismatch and keeps decoding.
	 */
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			1569);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger
			.getLogger(ImpinjDirectionConfig.class);
	
	protected UnsignedShort tagAgeIntervalSeconds;
	protected UnsignedShort updateIntervalSeconds;
	protected ImpinjDirectionFieldOfView fieldOfView;
	/**
	 * Optional; when null, encodeBinarySpecific and encodeXML write nothing for it.
	 */
	private ImpinjDirectionUserTagPopulationLimit impinjDirectionUserTagPopulationLimit;
	/**
	 * Starts as an empty list and is replaced by a fresh list on every decode, so decoding never
	 * appends to entries set earlier.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Creates an empty parameter with the Impinj vendor id and subtype set.
	 */
	public ImpinjDirectionConfig() {
		super();
		this.vendorIdentifier = VENDOR_ID;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Creates the parameter from its XML encoding.
	 * 
	 * @param element
	 *            {@link Element}
	 * @throws InvalidLLRPMessageException
	 */
	public ImpinjDirectionConfig(Element element)
			throws InvalidLLRPMessageException {
		// XML carries no vendor id or subtype, so they are set here before decodeXML fills the
		// other fields.
		this.vendorIdentifier = VENDOR_ID;
		this.parameterSubtype = PARAMETER_SUBTYPE;
		this.decodeXML(element);
	}

	public ImpinjDirectionConfig(Custom customParameter) {

		// Re-encodes the generic parameter to bits and decodes them as this type, so the
		// sub-parameter and extra Customs are recovered from the raw payload.
		this.decodeBinary(customParameter.encodeBinary());

	}

	public ImpinjDirectionConfig(LLRPBitList binaryData) {
		this.decodeBinary(binaryData);
	}

	/**
	 * 
	 * @see org.llrp.ltk.types.LLRPParameter#encodeBinarySpecific
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {

		LLRPBitList resultBuffer = new LLRPBitList();

		if (this.vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBuffer.append(this.vendorIdentifier.encodeBinary());

		if (this.parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBuffer.append(this.parameterSubtype.encodeBinary());

		if (this.tagAgeIntervalSeconds == null) {
			LOGGER.warn(" tagAgeIntervalSeconds not set");
			throw new MissingParameterException(" tagAgeIntervalSeconds not set");
		}

		// Field order here must match the read order in decodeBinarySpecific: 16-bit tag age,
		// 16-bit update interval, then the field-of-view value.
		resultBuffer.append(this.tagAgeIntervalSeconds.encodeBinary());

		if (this.updateIntervalSeconds == null) {
			LOGGER.warn(" updateIntervalSeconds not set");
			throw new MissingParameterException(" updateIntervalSeconds not set");
		}

		resultBuffer.append(this.updateIntervalSeconds.encodeBinary());

		if (this.fieldOfView == null) {
			LOGGER.warn(" fieldOfView not set");
			throw new MissingParameterException(" fieldOfView not set");
		}

		resultBuffer.append(this.fieldOfView.encodeBinary());

		if (this.impinjDirectionUserTagPopulationLimit != null) {
			LOGGER.info(" impinjDirectionUserTagPopulationLimit not set");
			resultBuffer.append(this.impinjDirectionUserTagPopulationLimit
					.encodeBinary());
		}

		if (this.customList == null) {
			LOGGER.info(" customList not set");
		} else {

			// Each Custom encodes its own full TLV header, which lets the decoder walk the list by
			// each header's length.
			for (Custom listelt : this.customList) {
				resultBuffer.append(listelt.encodeBinary());
			}
		}

		return resultBuffer;
	}
	
	/**
	 * Encodes this parameter as XML in the Impinj namespace.
	 * 
	 * @return {@link Content}
	 */
	@Override
	public Content encodeXML(String fieldName, Namespace llrpNs) {
		Namespace ns = Namespace.getNamespace("Impinj",
				"http://developer.impinj.com/ltk/schema/encoding/xml/1.30");

		Element root = new Element(fieldName, ns);

		if (this.tagAgeIntervalSeconds == null) {
			LOGGER.warn(" tagAgeIntervalSeconds not set");
			throw new MissingParameterException(
					" tagAgeIntervalSeconds not set");
		}

		root.addContent(this.tagAgeIntervalSeconds.encodeXML(
				"TagAgeIntervalSeconds", ns));

		if (this.updateIntervalSeconds == null) {
			LOGGER.warn(" updateIntervalSeconds not set");
			throw new MissingParameterException(
					" updateIntervalSeconds not set");
		}

		root.addContent(this.updateIntervalSeconds.encodeXML(
				"UpdateIntervalSeconds", ns));

		if (this.fieldOfView == null) {
			LOGGER.warn(" fieldOfView not set");
			throw new MissingParameterException(" fieldOfView not set");
		}

		root.addContent(this.fieldOfView.encodeXML("FieldOfView", ns));

		if (this.impinjDirectionUserTagPopulationLimit == null) {
			LOGGER.info("impinjDirectionUserTagPopulationLimit not set");
		} else {

			// The child element is named after the sub-parameter's simple class name, which is the
			// name decodeXML looks for.
			root.addContent(this.impinjDirectionUserTagPopulationLimit
					.encodeXML(this.impinjDirectionUserTagPopulationLimit
							.getClass().getSimpleName(), ns));

		}

		if (this.customList == null) {
			LOGGER.info("customList not set");
		} else {

			for (Custom listelt : this.customList) {

				// Strips the package prefix from the class name, so a Custom element is named
				// "Custom" and matches what decodeXML reads.
				root.addContent(listelt.encodeXML(listelt.getClass().getName()
						.replaceAll(listelt.getClass().getPackage().getName()
								+ ".", ""), ns));
			}
		}

		return root;
	}

	/**
	 * 
	 * @see org.llrp.ltk.types.LLRPParameter#decodeBinarySpecific
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binaryData) {
		int length = 0;
		int offset = 0;

		// subList takes a start position and a length
		this.vendorIdentifier = new UnsignedInteger(binaryData.subList(
				offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(binaryData.subList(
				offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		if (!this.vendorIdentifier.equals(VENDOR_ID)) {
			LOGGER.error("custom vendor identifier -" + this.vendorIdentifier
					+ "- does not match -" + VENDOR_ID + "-.");
		}
		if (!this.parameterSubtype.equals(PARAMETER_SUBTYPE)) {
			LOGGER.error("custom subtype "
					+ this.parameterSubtype
					+ " identifier does not match "
					+ PARAMETER_SUBTYPE + ".");
		}

		this.tagAgeIntervalSeconds = new UnsignedShort(binaryData.subList(
				offset, UnsignedShort.length()));
		offset += UnsignedShort.length();

		this.updateIntervalSeconds = new UnsignedShort(binaryData.subList(
				offset, UnsignedShort.length()));
		offset += UnsignedShort.length();

		this.fieldOfView = new ImpinjDirectionFieldOfView(binaryData.subList(
				offset, ImpinjDirectionFieldOfView.length()));
		offset += ImpinjDirectionFieldOfView.length();

		// Anything past the fixed fields is a trailing parameter; the first one is checked to see
		// whether it is the population-limit sub-parameter.
		if (offset < binaryData.length()) {
			SignedShort typeNum;
			// The leading bit set means a TV parameter; clear means a TLV parameter with a 16-bit
			// length field.
			if (binaryData.get(offset)) {
				// TV encoding: 7 bit type after the leading flag bit
				typeNum = new SignedShort(binaryData.subList(offset + 1, 7));
			} else {
				// TLV encoding: 6 reserved bits, 10 bit type, length in bytes
				typeNum = new SignedShort(binaryData.subList(offset + 6, 10));

				// The length field counts bytes, so it is scaled to bits; a field of 20 gives
				// length 160.
				length = new SignedShort(binaryData.subList(offset + 6 + 10,
						UnsignedShort.length())).toShort() * 8;

			}
			if (Custom.TYPENUM.equals(typeNum)) {
				// Skips 6 reserved and 10 type bits; adding the 16-bit length puts the vendor id
				// at offset + 32 and the subtype at offset + 64.
				int headerOffset = offset + 6 + 10;
				UnsignedInteger vendorIdentifier = new UnsignedInteger(
						binaryData.subList(UnsignedShort.length()
								+ headerOffset, UnsignedInteger.length()));
				UnsignedInteger parameterSubtype = new UnsignedInteger(
						binaryData.subList(
								headerOffset + UnsignedShort.length()
										+ UnsignedInteger.length(),
								UnsignedInteger.length()));

				// Only a Custom whose vendor id and subtype both match the sub-parameter's
				// constants is taken as the sub-parameter; any other Custom is left for the loop
				// below.
				if (vendorIdentifier
						.equals(ImpinjDirectionUserTagPopulationLimit.VENDOR_ID)
						&& parameterSubtype
								.equals(ImpinjDirectionUserTagPopulationLimit.PARAMETER_SUBTYPE)) {

					this.impinjDirectionUserTagPopulationLimit = new ImpinjDirectionUserTagPopulationLimit(
							binaryData.subList(offset, length));
					// Advancing past the sub-parameter keeps the loop below from reading it again
					// as a generic Custom.
					offset += length;
				}

			}

		}

		this.customList = new LinkedList<Custom>();
		// Reads consecutive Custom TLVs until the data ends or a parameter cannot be taken as one.
		while (offset < binaryData.length()) {
			SignedShort typeNum = new SignedShort(binaryData.subList(
					offset + 6, 10));

			// Bits offset + 16 to offset + 31 hold the TLV length in bytes; e.g. 12 bytes gives 96
			// bits.
			length = new SignedShort(binaryData.subList(offset + 16, 16)).toShort() * 8;

			// Requiring a positive length keeps offset moving forward; a zero length or a
			// non-Custom type ends decoding with a warning instead of looping.
			if (typeNum.equals(Custom.TYPENUM) && length > 0) {
				Custom custom = new Custom(binaryData.subList(offset, length));
				this.customList.add(custom);
				offset += length;
			} else {
				LOGGER.warn("ImpinjDirectionConfig contains undecodable data at bit offset "
						+ offset);
				break;
			}

		}

	}

	/**
	 * Decodes the fields of this parameter from its XML element.
	 * 
	 * @param root
	 *            a {@link Element} to read from.
	 * @throws InvalidLLRPMessageException
	 */
	@Override
	public void decodeXML(Element root) throws InvalidLLRPMessageException {
		List<Element> fields;
		Element element;

		// Each missing child leaves its field unchanged, so a required field can stay null and
		// only fails later when encoding.
		element = root.getChild("TagAgeIntervalSeconds", root.getNamespace());
		if (element != null) {
			this.tagAgeIntervalSeconds = new UnsignedShort(element);
		}

		element = root.getChild("UpdateIntervalSeconds", root.getNamespace());
		if (element != null) {
			this.updateIntervalSeconds = new UnsignedShort(element);
		}

		element = root.getChild("FieldOfView", root.getNamespace());
		if (element != null) {
			this.fieldOfView = new ImpinjDirectionFieldOfView(element);
		}

		element = root.getChild("ImpinjDirectionUserTagPopulationLimit",
				root.getNamespace());
		// Falls back to the LLRP core namespace when the child is not in the root's namespace.
		if (element == null) {
			element = root.getChild("ImpinjDirectionUserTagPopulationLimit",

			Namespace.getNamespace("llrp",
					"http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
		}

		if (element != null) {
			this.impinjDirectionUserTagPopulationLimit = new ImpinjDirectionUserTagPopulationLimit(
					element);
			LOGGER.info("setting parameter impinjDirectionUserTagPopulationLimit for parameter ImpinjDirectionConfig");

		} else {
			LOGGER.info("ImpinjDirectionConfig misses non optional parameter of type impinjDirectionUserTagPopulationLimit");
		}

		this.customList = new LinkedList<Custom>();
		fields = root.getChildren("Custom", root.getNamespace());
		// Custom children are read from the root's namespace, or from the LLRP core namespace only
		// if none were found there.
		if (fields == null || fields.isEmpty()) {
			fields = root.getChildren("Custom",
					Namespace.getNamespace("llrp",
							"http://www.llrp.org/ltk/schema/core/encoding/xml/1.0"));
		}
		if (fields != null && !fields.isEmpty()) {
			for (Element e : fields) {
				this.customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		} else {
			LOGGER.debug("ImpinjDirectionConfig misses optional parameter of type customList");
		}

	}

	/**
	 * @param tagAgeIntervalSeconds
	 *            {@link UnsignedShort}
	 */
	public void setTagAgeIntervalSeconds(UnsignedShort tagAgeIntervalSeconds) {
		this.tagAgeIntervalSeconds = tagAgeIntervalSeconds;
	}

	/**
	 * @param updateIntervalSeconds
	 *            {@link UnsignedShort}
	 */
	public void setUpdateIntervalSeconds(UnsignedShort updateIntervalSeconds) {
		this.updateIntervalSeconds = updateIntervalSeconds;
	}

	/**
	 * @param fieldOfView
	 *            {@link ImpinjDirectionFieldOfView}
	 */
	public void setFieldOfView(ImpinjDirectionFieldOfView fieldOfView) {
		this.fieldOfView = fieldOfView;
	}

	/**
	 * @param impinjDirectionUserTagPopulationLimit
	 *            {@link ImpinjDirectionUserTagPopulationLimit}
	 */
	public void setImpinjDirectionUserTagPopulationLimit(
			ImpinjDirectionUserTagPopulationLimit impinjDirectionUserTagPopulationLimit) {
		this.impinjDirectionUserTagPopulationLimit = impinjDirectionUserTagPopulationLimit;
	}

	/**
	 * @param customList
	 *            {@link List<Custom>}
	 */
	public void setCustomList(List<Custom> customList) {
		// Accepts null; both encoders then write no Custom parameters, and addToCustomList creates
		// a new list on the next add.
		this.customList = customList;
	}

	/**
	 * @return {@link UnsignedShort}
	 */
	public UnsignedShort getTagAgeIntervalSeconds() {
		return this.tagAgeIntervalSeconds;
	}

	/**
	 * @return {@link UnsignedShort}
	 */
	public UnsignedShort getUpdateIntervalSeconds() {
		return this.updateIntervalSeconds;
	}

	/**
	 * @return {@link ImpinjDirectionFieldOfView}
	 */
	public ImpinjDirectionFieldOfView getFieldOfView() {
		return this.fieldOfView;
	}

	/**
	 * @return {@link ImpinjDirectionUserTagPopulationLimit}
	 */
	public ImpinjDirectionUserTagPopulationLimit getImpinjDirectionUserTagPopulationLimit() {
		return this.impinjDirectionUserTagPopulationLimit;
	}

	/**
	 * @return {@link List<Custom>}
	 */
	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * @param customList
	 *            {@link Custom} to add
	 */
	public void addToCustomList(Custom customList) {
		// Recreates the list if setCustomList was given null, so adding never fails on a null
		// list.
		if (this.customList == null) {
			this.customList = new LinkedList<Custom>();
		}
		this.customList.add(customList);
	}

	@Override
	public String getName() {
		return "ImpinjDirectionConfig";

	}

	
	/**
	 * static length function.
	 * 
	 * @return Integer length in bits
	 */
	public static Integer length() {
		return 0;
	}

}
