/*
 * Holds chunked-upload progress: bytes received, chunk size, last chunk and total chunks, each
 * mapped under the same key for reading and writing.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MediaUploadStatus {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private int mBytesReceived;
	private int mChunkSize;
	private int mLastChunk;
	private int mTotalChunks;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	@JsonProperty("bytes_received")
	public int getBytesReceived() { return mBytesReceived; }
	
	@JsonProperty("bytes_received")
	public void setBytesReceived(int value) { mBytesReceived = value; }
	
	@JsonProperty("chunk_size")
	public int getChunkSize() { return mChunkSize; }
	
	@JsonProperty("chunk_size")
	public void setChunkSize(int value) { mChunkSize = value; }
	
	@JsonProperty("last_chunk")
	public int getLastChunk() { return mLastChunk; }
	
	@JsonProperty("last_chunk")
	public void setLastChunk(int value) { mLastChunk = value; }
	
	@JsonProperty("total_chunks")
	public int getTotalChunks() { return mTotalChunks; }
	
	@JsonProperty("total_chunks")
	public void setTotalChunks(int value) { mTotalChunks = value; }
}
