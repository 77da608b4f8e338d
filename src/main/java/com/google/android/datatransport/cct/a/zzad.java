/*
 * Protobuf-lite message with a repeated nested message (field 1, elements of type zzz) and an
 * int64 (field 2). An immutable default instance is built once in the static initializer. The
 * protobuf runtime calls dynamicMethod to create instances and builders, merge, parse and fetch
 * the parser. writeTo and getSerializedSize handle the two fields in field-number order. Field 2
 * is never written when zero and counts as unset when merging.
 */
package com.google.android.datatransport.cct.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class zzad extends GeneratedMessageLite<zzad, zzad.zza> implements zzae {
    /**
     * Shared default instance, frozen in the static block before anyone can reach it.
     */
    private static final zzad zza;
    /**
     * Parser created on first use; volatile so the double-checked locking in GET_PARSER publishes
     * a fully built object.
     */
    private static volatile Parser<zzad> zzb;
    private int zzc;
    /**
     * Starts as the shared empty immutable list; parsing replaces it with a mutable copy before
     * the first add.
     */
    private Internal.ProtobufList<zzz> zzd = emptyProtobufList();
    private long zze;

    private zzad() {
    }

    static {
        zzad defaultInstance = new zzad();
        zza = defaultInstance;
        // Freezes the list so the shared default can't be changed through it.
        defaultInstance.makeImmutable();
    }

    public static zzad zzb() {
        return zza;
    }

    public static Parser<zzad> zzc() {
        return zza.getParserForType();
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        boolean otherHasValue;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new zzad();
            case IS_INITIALIZED:
                // A non-null result tells the runtime the message is initialized; no required
                // fields are checked.
                return zza;
            case MAKE_IMMUTABLE:
                this.zzd.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new zza();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                zzad other = (zzad) arg1;
                this.zzd = visitor.visitList(this.zzd, other.zzd);
                // Zero counts as absent on both sides, so with this=5, a merge from other=0 keeps
                // 5, and from other=7 gives 7.
                boolean thisHasValue = this.zze != 0;
                long thisValue = this.zze;
                if (other.zze != 0) {
                    otherHasValue = true;
                } else {
                    otherHasValue = false;
                }
                this.zze = visitor.visitLong(thisHasValue, thisValue, otherHasValue, other.zze);
                // Presence bits are OR-ed only when merging, not for other visitors.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.zzc |= other.zzc;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag returns 0 at end of input, which ends the loop.
                        int readTag = codedInputStream.readTag();
                        // tag 10: field 1 (repeated message), tag 16: field 2 (int64)
                        if (readTag != 0) {
                            if (readTag == 10) {
                                // A frozen or shared empty list can't take adds, so it is copied
                                // first.
                                if (!this.zzd.isModifiable()) {
                                    this.zzd = GeneratedMessageLite.mutableCopy(this.zzd);
                                }
                                this.zzd.add(codedInputStream.readMessage(zzz.zzb(), extensionRegistryLite));
                                continue;
                            }
                            if (readTag == 16) {
                                this.zze = codedInputStream.readInt64();
                                continue;
                            }
                            // Unknown fields are skipped; a false result, as for an end-group tag,
                            // stops parsing.
                            if (codedInputStream.skipField(readTag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly parsed message to the error before rethrowing it
                        // unchecked.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Plain I/O errors are wrapped in the protobuf exception type so the
                        // partial message can be attached too.
                        InvalidProtocolBufferException invalidProtocolBufferException = new InvalidProtocolBufferException(e.getMessage());
                        throw new RuntimeException(invalidProtocolBufferException.setUnfinishedMessage(this));
                    }
                }
                // After parsing, control falls to the final return, as for GET_DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (zzb == null) {
                    synchronized (zzad.class) {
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
        // Each element becomes its own length-delimited field 1 entry in list order;
        // getSerializedSize must count exactly these same items.
        for (int i = 0; i < this.zzd.size(); i++) {
            codedOutputStream.writeMessage(1, this.zzd.get(i));
        }
        long value = this.zze;
        if (value != 0) {
            codedOutputStream.writeInt64(2, value);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size has not been computed yet; later calls reuse the cached value.
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        for (int index = 0; index < this.zzd.size(); index++) {
            size += CodedOutputStream.computeMessageSize(1, this.zzd.get(index));
        }
        long value = this.zze;
        if (value != 0) {
            // The value 1 costs one tag byte plus one varint byte, 2 bytes in all; any negative
            // value costs 11 bytes.
            size += CodedOutputStream.computeInt64Size(2, value);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder that starts from the shared default instance and declares no setters of its own.
     */
    public static final class zza extends GeneratedMessageLite.Builder<zzad, zza> implements zzae {
        private zza() {
            super(zzad.zza);
        }
    }
}
