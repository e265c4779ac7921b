package com.allatra.android.net;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

/**
 * One JSON text per line: incoming frames end at a newline, and every String written gets one.
 */
public class RemoteClientPipelineFactory implements ChannelPipelineFactory {
	/** Largest frame accepted; a board state is a few kilobytes. */
	public static final int MAX_FRAME = 1 << 20;

	RemoteClient client;

	public RemoteClientPipelineFactory(RemoteClient client) {
		this.client = client;
	}

	/** Ends each outgoing String with the newline that the decoder on the other side splits on. */
	public static class LineEnder extends OneToOneEncoder {
		@Override
		protected Object encode(ChannelHandlerContext ctx, org.jboss.netty.channel.Channel channel, Object msg) {
			// Only Strings get the newline; any other message passes through unchanged.
			return msg instanceof String ? msg + "\n" : msg;
		}
	}

	@Override
	public ChannelPipeline getPipeline() {
		ChannelPipeline pipeline = Channels.pipeline();
		// Frames split on "\n" or "\r\n" with the delimiter stripped. A line longer than MAX_FRAME
		// (1 MiB) fails with a TooLongFrameException instead of becoming a frame.
		pipeline.addLast("framer", new DelimiterBasedFrameDecoder(MAX_FRAME, Delimiters.lineDelimiter()));
		pipeline.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
		// Outgoing writes run from the last handler back to the first, so lineEnder appends "\n"
		// before this encoder turns the String into UTF-8 bytes. Added before the encoder,
		// lineEnder would receive bytes and add nothing.
		pipeline.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
		pipeline.addLast("lineEnder", new LineEnder());
		pipeline.addLast("handler", new RemoteClientHandler(client));
		return pipeline;
	}
}
