// Stand-in for the kurento.response classes of a local signalling module, which no package registry serves: only the members this project calls.
package kurento.response;

import com.google.gson.annotations.SerializedName;

/** A signalling server message, as Gson reads it from the server's JSON. */
public class ServerResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("response")
    private String response;
    @SerializedName("from")
    private String from;
    @SerializedName("sdpAnswer")
    private String sdpAnswer;
    @SerializedName("candidate")
    private Candidate candidate;

    /** An ICE candidate of the remote side. */
    public static class Candidate {
        @SerializedName("candidate")
        private String sdp;
        @SerializedName("sdpMid")
        private String sdpMid;
        @SerializedName("sdpMLineIndex")
        private int sdpMLineIndex;

        public String getSdp() {
            return sdp;
        }

        public String getSdpMid() {
            return sdpMid;
        }

        public int getSdpMLineIndex() {
            return sdpMLineIndex;
        }
    }

    public IdResponse getIdRes() {
        return IdResponse.fromId(id);
    }

    public TypeResponse getTypeRes() {
        return TypeResponse.fromResponse(response);
    }

    public String getFrom() {
        return from;
    }

    public String getSdpAnswer() {
        return sdpAnswer;
    }

    public Candidate getCandidate() {
        return candidate;
    }
}
