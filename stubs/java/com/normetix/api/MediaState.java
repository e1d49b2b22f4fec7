// Stand-in for the SIP stack's MediaState (the audio routing of calls; no audio here).
package com.normetix.api;

public class MediaState {
	public boolean isMicrophoneMute;
	public boolean isSpeakerphoneOn;
	public boolean isBluetoothScoOn;

	public MediaState copy() {
		MediaState copy = new MediaState();
		copy.isMicrophoneMute = isMicrophoneMute;
		copy.isSpeakerphoneOn = isSpeakerphoneOn;
		copy.isBluetoothScoOn = isBluetoothScoOn;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaState)) {
			return false;
		}
		MediaState other = (MediaState) o;
		return isMicrophoneMute == other.isMicrophoneMute && isSpeakerphoneOn == other.isSpeakerphoneOn
				&& isBluetoothScoOn == other.isBluetoothScoOn;
	}

	@Override
	public int hashCode() {
		return (isMicrophoneMute ? 1 : 0) + (isSpeakerphoneOn ? 2 : 0) + (isBluetoothScoOn ? 4 : 0);
	}
}
