/*
 * Subclasses supply the link to the reader. transact waits for the answer to one request, while
 * send does not wait. Each public step builds its LLRP message with the toolkit and passes it to
 * exchange, which checks the answer. addROSpec adds ROSpec ROSPEC_ID in the Disabled state, so
 * enableROSpec with the same id must come after it. Running deleteROSpecs before addROSpec clears
 * any ROSpec already on the reader. The volatile fields are shared with the thread that runs these
 * steps.
 */
package app.renrelin.llrp;

import java.util.concurrent.TimeoutException;

import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.GetReaderCapabilitiesRequestedData;
import org.llrp.ltk.generated.enumerations.KeepaliveTriggerType;
import org.llrp.ltk.generated.enumerations.NotificationEventType;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES;
import org.llrp.ltk.generated.messages.GET_ROSPECS;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.EventNotificationState;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.KeepaliveSpec;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationSpec;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * The LLRP conversation that configures the reader and starts its inventory. Each step is one
 * request and answer through transact(); a missing answer, or one whose LLRPStatus is not
 * M_Success, throws an RFIDReaderException whose message names the step's
 * RFIDReaderExceptionType.
 */
public abstract class RFIDReaderSpecs implements LLRPEndpoint {

    /**
     * Polled by the runner thread from its first pass, so it is never null.
     */
    protected volatile String status = RFIDReaderConstants.STATUS_INIT;
    /**
     * These flags are volatile, so a value written by setRetire or setUpdated on another thread is
     * seen by the reading thread without a lock. Each write is a single assignment.
     */
    protected volatile boolean retire;
    protected volatile boolean updated;

    /**
     * The reader sends a KEEPALIVE at this period; the connector restarts after 60 s without one.
     */
    private static final long KEEPALIVE_PERIOD_MS = 10000;

    /**
     * Returns the reader's answer or null. A null answer and a thrown TimeoutException both end in
     * an RFIDReaderException from exchange.
     */
    public abstract LLRPMessage transact(LLRPMessage msg) throws TimeoutException;

    /**
     * No answer is awaited, so nothing checks the reader's status; none of the steps here call it.
     */
    public abstract void send(LLRPMessage msg);

    public String getStatus() {
        return status;
    }

    public void setRetire(boolean retire) {
        this.retire = retire;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Asks for every capability group. Only the answer's status is checked; the capabilities
     * themselves are not kept.
     */
    public void getReaderCap() throws RFIDReaderException {
        GET_READER_CAPABILITIES request = new GET_READER_CAPABILITIES();
        request.setRequestedData(new GetReaderCapabilitiesRequestedData(GetReaderCapabilitiesRequestedData.All));
        exchange(request, RFIDReaderExceptionType.Failed_To_Get_Reader_Config);
    }

    public void setReaderConfig() throws RFIDReaderException {
        SET_READER_CONFIG request = new SET_READER_CONFIG();
        // Bit 0 means no factory reset, so the reader keeps its current configuration apart from
        // the keepalive and event settings set below.
        request.setResetToFactoryDefault(new Bit(0));
        KeepaliveSpec keepaliveSpec = new KeepaliveSpec();
        keepaliveSpec.setKeepaliveTriggerType(new KeepaliveTriggerType(KeepaliveTriggerType.Periodic));
        // The period is in milliseconds, so 10000 gives a keepalive every 10 s, and 60 s of
        // silence equals six missed periods.
        keepaliveSpec.setPeriodicTriggerValue(new UnsignedInteger(KEEPALIVE_PERIOD_MS));
        request.setKeepaliveSpec(keepaliveSpec);
        ReaderEventNotificationSpec eventSpec = new ReaderEventNotificationSpec();
        // Each of the four event types gets its own EventNotificationState, with bit 1 turning its
        // notification on.
        for (int eventType : new int[]{NotificationEventType.Reader_Exception_Event, NotificationEventType.AISpec_Event,
                NotificationEventType.ROSpec_Event, NotificationEventType.Antenna_Event}) {
            EventNotificationState state = new EventNotificationState();
            state.setEventType(new NotificationEventType(eventType));
            state.setNotificationState(new Bit(1));
            eventSpec.addToEventNotificationStateList(state);
        }
        request.setReaderEventNotificationSpec(eventSpec);
        exchange(request, RFIDReaderExceptionType.Failed_To_Set_Reader_Config);
    }

    /**
     * ROSpec id 0 deletes every ROSpec the reader holds.
     */
    public void deleteROSpecs() throws RFIDReaderException {
        DELETE_ROSPEC request = new DELETE_ROSPEC();
        request.setROSpecID(new UnsignedInteger(0));
        exchange(request, RFIDReaderExceptionType.Failed_To_Delete_RO_Spec);
    }

    /**
     * An inventory on all antennas (antenna id 0) that runs until it is disabled and reports each
     * tag as it is seen, with its antenna id and peak RSSI.
     */
    public void addROSpec() throws RFIDReaderException {
        ROSpecStartTrigger startTrigger = new ROSpecStartTrigger();
        // Null start and stop types give the ROSpec no trigger of its own. The 0 duration only
        // fills the field, since a duration applies only to the Duration type.
        startTrigger.setROSpecStartTriggerType(new ROSpecStartTriggerType(ROSpecStartTriggerType.Null));
        ROSpecStopTrigger stopTrigger = new ROSpecStopTrigger();
        stopTrigger.setROSpecStopTriggerType(new ROSpecStopTriggerType(ROSpecStopTriggerType.Null));
        stopTrigger.setDurationTriggerValue(new UnsignedInteger(0));
        ROBoundarySpec boundarySpec = new ROBoundarySpec();
        boundarySpec.setROSpecStartTrigger(startTrigger);
        boundarySpec.setROSpecStopTrigger(stopTrigger);

        AISpecStopTrigger aiStopTrigger = new AISpecStopTrigger();
        aiStopTrigger.setAISpecStopTriggerType(new AISpecStopTriggerType(AISpecStopTriggerType.Null));
        aiStopTrigger.setDurationTrigger(new UnsignedInteger(0));
        InventoryParameterSpec inventoryParameterSpec = new InventoryParameterSpec();
        inventoryParameterSpec.setInventoryParameterSpecID(new UnsignedShort(1));
        inventoryParameterSpec.setProtocolID(new AirProtocols(AirProtocols.EPCGlobalClass1Gen2));
        UnsignedShortArray antennaIds = new UnsignedShortArray();
        antennaIds.add(new UnsignedShort(0));
        AISpec aiSpec = new AISpec();
        aiSpec.setAntennaIDs(antennaIds);
        aiSpec.setAISpecStopTrigger(aiStopTrigger);
        aiSpec.addToInventoryParameterSpecList(inventoryParameterSpec);

        // Each 0 bit leaves that field out of the tag reports. Switching one to 1, e.g. the
        // first-seen timestamp, adds it to every report.
        TagReportContentSelector selector = new TagReportContentSelector();
        selector.setEnableROSpecID(new Bit(0));
        selector.setEnableSpecIndex(new Bit(0));
        selector.setEnableInventoryParameterSpecID(new Bit(0));
        selector.setEnableAntennaID(new Bit(1));
        selector.setEnableChannelIndex(new Bit(0));
        selector.setEnablePeakRSSI(new Bit(1));
        selector.setEnableFirstSeenTimestamp(new Bit(0));
        selector.setEnableLastSeenTimestamp(new Bit(0));
        selector.setEnableTagSeenCount(new Bit(0));
        selector.setEnableAccessSpecID(new Bit(0));
        ROReportSpec reportSpec = new ROReportSpec();
        // With N at 1 the reader sends a report for every tag. A larger N, such as 10, would batch
        // ten tags per report, and the end of the ROSpec also sends out any partial batch.
        reportSpec.setROReportTrigger(new ROReportTriggerType(ROReportTriggerType.Upon_N_Tags_Or_End_Of_ROSpec));
        reportSpec.setN(new UnsignedShort(1));
        reportSpec.setTagReportContentSelector(selector);

        ROSpec roSpec = new ROSpec();
        roSpec.setROSpecID(new UnsignedInteger(RFIDReaderConstants.ROSPEC_ID));
        roSpec.setPriority(new UnsignedByte(0));
        // The ROSpec is added in the Disabled state, and enableROSpec later refers to it by the
        // same ROSPEC_ID set above.
        roSpec.setCurrentState(new ROSpecState(ROSpecState.Disabled));
        roSpec.setROBoundarySpec(boundarySpec);
        roSpec.addToSpecParameterList(aiSpec);
        roSpec.setROReportSpec(reportSpec);

        ADD_ROSPEC request = new ADD_ROSPEC();
        request.setROSpec(roSpec);
        exchange(request, RFIDReaderExceptionType.Failed_To_Add_RO_Spec);
    }

    /**
     * Only confirms that the reader answers GET_ROSPECS with success; the returned ROSpec list is
     * not kept.
     */
    public void getRoSpecs() throws RFIDReaderException {
        exchange(new GET_ROSPECS(), RFIDReaderExceptionType.Failed_To_Get_RO_Spec);
    }

    public void enableROSpec() throws RFIDReaderException {
        ENABLE_ROSPEC request = new ENABLE_ROSPEC();
        // Must match the id used in addROSpec. If no ROSpec with that id is on the reader, e.g.
        // after deleteROSpecs, the status is not M_Success and Failed_To_Enable_RO_Spec is thrown.
        request.setROSpecID(new UnsignedInteger(RFIDReaderConstants.ROSPEC_ID));
        exchange(request, RFIDReaderExceptionType.Failed_To_Enable_RO_Spec);
    }

    /**
     * Every response message of the toolkit carries its LLRPStatus behind getLLRPStatus().
     */
    private LLRPMessage exchange(LLRPMessage request, RFIDReaderExceptionType failure) throws RFIDReaderException {
        try {
            // Any exception in this try is wrapped, keeping its cause, with the step's name as the
            // message. That covers a TimeoutException from transact and a reflection failure on an
            // answer class without getLLRPStatus.
            LLRPMessage answer = transact(request);
            // A null answer gives a null status, which fails the success check and falls through
            // to the throw below.
            LLRPStatus llrpStatus = answer == null ? null
                    : (LLRPStatus) answer.getClass().getMethod("getLLRPStatus").invoke(answer);
            if (llrpStatus != null && llrpStatus.getStatusCode().intValue() == StatusCode.M_Success) {
                return answer;
            }
        } catch (Exception e) {
            throw new RFIDReaderException(failure.name(), e);
        }
        // Reached for a null answer or for any status code other than M_Success. It is thrown
        // outside the try, so it is not wrapped a second time and carries no cause.
        throw new RFIDReaderException(failure.name());
    }
}
