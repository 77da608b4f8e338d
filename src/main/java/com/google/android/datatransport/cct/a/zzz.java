/*
 * A protobuf-lite message with no declared fields: parsing keeps every field it meets as unknown
 * fields, and writing and sizing use only those bytes, so it writes back exactly what it read. The
 * shared default instance is made immutable at class load and backs the builder, the parser and
 * the default-instance lookup. The base class reaches each of these through the one switch in
 * dynamicMethod.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * The repeated message in zzad's field 1. Every field it reads is kept as read and written back
 * unchanged.
 */
public final class zzz extends GeneratedMessageLite<zzz, zzz.zza> {
    private static final zzz zza;
    /**
     * Built lazily on the first GET_PARSER request; volatile so the double-checked lock hands
     * other threads a fully built parser.
     */
    private static volatile Parser<zzz> zzb;

    private zzz() {
    }

    static {
        zzz defaultInstance = new zzz();
        zza = defaultInstance;
        // Frozen so that every builder and parser can share this one default.
        defaultInstance.makeImmutable();
    }

    public static Parser<zzz> zzb() {
        // Reaches the parser through dynamicMethod's GET_PARSER case.
        return zza.getParserForType();
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new zzz();
            case IS_INITIALIZED:
                // A non-null answer reports the message as initialized, as it has no required
                // fields.
                return zza;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                // The kept fields are the unknown fields, which the base class visits.
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int readTag = codedInputStream.readTag();
                        // Tag 0 marks end of input; an end-group tag also stops.
                        if (readTag == 0 || !parseUnknownField(readTag, codedInputStream)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly read message is attached to the error before it is wrapped.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other read errors become the protobuf error type so they also carry the
                        // partial message.
                        InvalidProtocolBufferException invalidProtocolBufferException = new InvalidProtocolBufferException(e.getMessage());
                        throw new RuntimeException(invalidProtocolBufferException.setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                // Falls through to the shared return below, which hands back the default instance.
                break;
            case GET_PARSER:
                if (zzb == null) {
                    synchronized (zzz.class) {
                        if (zzb == null) {
                            zzb = new GeneratedMessageLite.DefaultInstanceBasedParser<>(zza);
                        }
                    }
                }
                return zzb;
            default:
                throw new UnsupportedOperationException();
        }
        return zza;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        int memoized = this.memoizedSerializedSize;
        // -1 marks a size not yet computed; the cached value holds only while the unknown fields
        // stay unchanged.
        if (memoized != -1) {
            return memoized;
        }
        int size = this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static final class zza extends GeneratedMessageLite.Builder<zzz, zza> {
        private zza() {
            // Each new builder starts from the immutable default instance.
            super(zzz.zza);
        }
    }
}
