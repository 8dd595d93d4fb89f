/*
 * Wraps the "channels" array of the channel service's JSON answer.
 */
package ir.vallavio.android.momir.tv.ritv.models;

import java.util.List;

public class ChannelResponse {

    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }
}
