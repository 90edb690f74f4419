package org.llrp.ltk.generated.custom.enumerations;

import org.jdom.Element;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom enumeration, a 16-bit field in the toolkit's generated-enumeration form. Its
 * value is encoded as the number it holds.
 */
public class ImpinjReportBufferMode extends UnsignedShort {

    public ImpinjReportBufferMode(LLRPBitList list) {
        super(list);
    }

    public ImpinjReportBufferMode(Element element) {
        super(element);
    }

    public static int length() {
        return 16;
    }
}
