package com.dalleria.wellavik.onepass.sdk.common;

import org.spongycastle.crypto.digests.SHA1Digest;

/** The SHA-1 digest SeedByteGenerator derives its bytes with (update / doFinal, 20 bytes out). */
class ByteCipher extends SHA1Digest {
}
