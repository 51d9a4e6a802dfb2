package com.dalleria.common.util;

import com.dalleria.oms.asm.utility.Base64URLHelper;

/** The SDK's name for the ASM's base64url helper (same members). */
public class OPBase64URLHelper extends Base64URLHelper {
}
