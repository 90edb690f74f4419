package org.llrp.ltk.generated.custom.parameters;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom parameter that holds one array of unsigned integer metrics, marked by its own
 * subtype under the same vendor id.
 */
public class ImpinjDirectionDiagnosticData extends Custom {

	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			1574);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger
			.getLogger(ImpinjDirectionDiagnosticData.class);
	protected UnsignedIntegerArray metric;

	/**
	 * Creates an empty parameter with the Impinj vendor id and subtype set.
	 */
	public ImpinjDirectionDiagnosticData() {
		super();
		this.vendorIdentifier = VENDOR_ID;
		this.parameterSubtype = PARAMETER_SUBTYPE;

	}

	/**
	 * Creates the parameter from its binary encoding.
	 * 
	 * @param list
	 *            {@link LLRPBitList}
	 */
	public ImpinjDirectionDiagnosticData(LLRPBitList list) {
		// The identifiers come from the data. decodeBinarySpecific only logs a mismatch and does
		// not reject it.
		super();
		this.decodeBinary(list);
	}

	/**
	 * Creates the parameter from its XML encoding.
	 * 
	 * @param element
	 *            {@link Element}
	 * @throws InvalidLLRPMessageException
	 */
	public ImpinjDirectionDiagnosticData(Element element)
			throws InvalidLLRPMessageException {
		// The XML form holds only Metric, so the vendor id and subtype are set here to the class
		// constants before decoding.
		this.vendorIdentifier = VENDOR_ID;
		this.parameterSubtype = PARAMETER_SUBTYPE;
		this.decodeXML(element);
	}

	public ImpinjDirectionDiagnosticData(Custom customParameter) {

		// Reads a generic Custom parameter as this type by encoding it to bits and decoding those
		// bits again.
		this.decodeBinary(customParameter.encodeBinary());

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
		// The append order must match decodeBinarySpecific: vendor id, subtype, then the metric
		// array.
		resultBuffer.append(this.vendorIdentifier.encodeBinary());
		if (this.parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBuffer.append(this.parameterSubtype.encodeBinary());
		if (this.metric == null) {
			LOGGER.warn(" metric not set");
			throw new MissingParameterException(" metric not set");
		}
		resultBuffer.append(this.metric.encodeBinary());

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

		// Metric is required in XML, and encoding stops instead of writing an empty element.
		if (this.metric == null) {
			LOGGER.warn(" metric not set");
			throw new MissingParameterException(" metric not set");
		}
		root.addContent(this.metric.encodeXML("Metric", ns));
		return root;
	}

	/**
	 * 
	 * @see org.llrp.ltk.types.LLRPParameter#decodeBinarySpecific
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binaryData) {
		int offset = 0;

		// subList takes a start position and a length
		this.vendorIdentifier = new UnsignedInteger(binaryData.subList(
				offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binaryData.subList(
				offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		// On a mismatch decoding continues, and the identifiers read from the data are kept.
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

		// element count followed by the elements
		int metricLength = UnsignedIntegerArray.length()
				* new SignedShort(binaryData.subList(offset, UnsignedShort.length())).toShort()
				+ UnsignedShort.length();
		// The array length includes its 16-bit count. For example, a count of 2 with 32-bit
		// elements gives 2 * 32 + 16 = 80 bits.
		this.metric = new UnsignedIntegerArray(binaryData.subList(offset,
				metricLength));

		int paddingBits = metricLength % 8;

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
		Element element;

		element = root.getChild("Metric", root.getNamespace());

		// Without a Metric child the field keeps its value (null for a new object), and a later
		// encodeXML throws.
		if (element != null) {
			this.metric = new UnsignedIntegerArray(element);
		}

	}

	/**
	 * @param metric
	 *            {@link UnsignedIntegerArray}
	 */
	public void setMetric(UnsignedIntegerArray metric) {
		this.metric = metric;
	}

	/**
	 * @return {@link UnsignedIntegerArray}
	 */
	public UnsignedIntegerArray getMetric() {
		return this.metric;
	}

	@Override
	public String getName() {
		return "ImpinjDirectionDiagnosticData";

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
