package com.google.android.datatransport.cct.a;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Implemented by zzad and its builder.
 */
public interface zzae extends MessageLiteOrBuilder {
}
