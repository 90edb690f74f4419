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
 * Impinj custom parameter that holds one array of unsigned integer metrics. The vendor id and
 * subtype below identify it inside a generic Custom parameter.
 */
public class ImpinjDiagnosticReport extends Custom {

	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(
			1539);
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);
	private static final Logger LOGGER = Logger
			.getLogger(ImpinjDiagnosticReport.class);
	protected UnsignedIntegerArray metric;

	/**
	 * Creates an empty parameter with the Impinj vendor id and subtype set.
	 */
	public ImpinjDiagnosticReport() {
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
	public ImpinjDiagnosticReport(LLRPBitList list) {
		// The vendor id and subtype come from the data. decodeBinarySpecific only logs a mismatch,
		// so a foreign Custom still decodes.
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
	public ImpinjDiagnosticReport(Element element)
			throws InvalidLLRPMessageException {
		// The XML form carries only Metric, so the identifiers must be set here. Otherwise they
		// would stay unset and the binary encoding would have no header.
		this.vendorIdentifier = VENDOR_ID;
		this.parameterSubtype = PARAMETER_SUBTYPE;
		this.decodeXML(element);
	}

	public ImpinjDiagnosticReport(Custom customParameter) {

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

		// Metric is the only XML field and is required, so encoding stops here instead of writing
		// an empty element.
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

		// On a mismatch decoding still continues, and the object keeps whatever identifiers the
		// data held.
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
		// The array's bit length includes its 16-bit count prefix. For example, a count of 3 with
		// 32-bit elements gives 3 * 32 + 16 = 112 bits.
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
		return "ImpinjDiagnosticReport";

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
