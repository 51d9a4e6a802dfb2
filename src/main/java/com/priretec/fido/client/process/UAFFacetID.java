/*
 * Works out the facet ID for the calling app and checks it against a registered one.
 * resolveFacetId takes an ID the caller supplies, and otherwise asks computeFacetId. That method
 * hashes the encoded signing certificate of the first package that shares the app's uid and puts
 * the Base64 digest after a fixed prefix. The result is kept in the static mFacetID, so later
 * calls in the process return it, whatever Context they pass. A missing ID ends in a UAFException,
 * and so does a registered ID that differs ignoring case.
 */
package com.priretec.fido.client.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.util.Base64;

import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataTOCPayloadEntry;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.Pkcs7Signer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Facet ID를 생성한다.
 */
public class UAFFacetID
{
    private static final String CLASS_NAME = "";
    /**
     * Process-wide cache of the computed facet ID. It is set only on success and cleared to null
     * when computation fails.
     */
    private static String mFacetID;
    public final static String HttpsStr = "";

    public static String resolveFacetId(final Context appContext, final String registeredFacetID, final String userSpecifiedFacetID) throws NameNotFoundException, UAFException
    {
        OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString(""));

        OnePassLogger.i(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString("")
                + registeredFacetID);

        OnePassLogger.i(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString("")
                + userSpecifiedFacetID);

        String facetID = null;

        // A caller-supplied ID skips computation, so an empty string passed here becomes the facet
        // ID and passes the null check below.
        if (userSpecifiedFacetID == null)
        {
            facetID = computeFacetId(appContext);
        }
        else
        {
            facetID = userSpecifiedFacetID;
        }

        // Only the computed path gives null here, for example when getPackagesForUid returns null
        // or the certificate cannot be parsed. A NameNotFoundException from getApplicationInfo is
        // not caught and leaves this method instead.
        if (facetID == null)
        {

            OnePassLogger.e(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                    Pkcs7Signer.decodeString(""));

            OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString(""));

            throw new UAFException(-14);
        }

        String resolvedFacetID = registeredFacetID;

        if (registeredFacetID != null && !registeredFacetID.isEmpty())
        {

            if (!registeredFacetID.contains(""))
            {

                // The comparison ignores letter case, and on a match the computed or supplied
                // spelling is returned rather than the registered one.
                if (facetID.equalsIgnoreCase(registeredFacetID))
                {
                    resolvedFacetID = facetID;
                }
                // 허용된facetId 아닐경우 error
                else
                {

                    OnePassLogger.e(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                            Pkcs7Signer.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                            Pkcs7Signer.decodeString(""));
                    throw new UAFException(ErrorCode.UNTRUSTED_FACET_ID);

                }

            }
        }
        else
        {
            // A null or empty registered ID makes the method return null rather than the facet ID
            // it found, and it raises no error.
            resolvedFacetID = null;
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString(""));

        return resolvedFacetID;
    }

    /**
     * Returns the cached ID if there is one; otherwise derives it from the signing certificate and
     * caches it. Returns null when the uid has no package list, and also clears the cache on a
     * certificate or digest failure.
     */
    public static String computeFacetId(final Context context) throws NameNotFoundException
    {

        OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), MetadataTOCPayloadEntry.decodeLabel(""));

        String origin = mFacetID;

        // An empty cached string counts as absent, so computation runs again.
        if (origin != null && !origin.isEmpty())
        {
            // 이미 이전에 사용한 값이 존재하면 return 해준다.
            OnePassLogger.i(CLASS_NAME, Pkcs7Signer.decodeString(""), MetadataTOCPayloadEntry.decodeLabel(""));
            return UAFFacetID.mFacetID;
        }

        ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
        int uid = appInfo.uid;

        // Several packages can share one uid, and only the first listed is used, which need not be
        // the context's own package.
        String[] packageNames = context.getPackageManager().getPackagesForUid(
                uid);

        if (packageNames == null)
        {

            OnePassLogger.w(CLASS_NAME, Pkcs7Signer.decodeString(""),
                    MetadataTOCPayloadEntry.decodeLabel(""));
            OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), MetadataTOCPayloadEntry.decodeLabel(""));
            return null;
        }

        String packageName = packageNames[0];
        try
        {

            // Because the package is looked up again by name, a NameNotFoundException here is
            // caught below, unlike the one from getApplicationInfo.
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            Signature signature = pkgInfo.signatures[0];
            byte[] signatureByte = signature.toByteArray();

            // The signature bytes are parsed as an encoded certificate, and the digest is taken
            // over getEncoded of that certificate, not over the raw bytes.
            InputStream input = new ByteArrayInputStream(signatureByte);
            CertificateFactory cf = CertificateFactory.getInstance(Pkcs7Signer.decodeString(""));
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            MessageDigest sha = MessageDigest.getInstance(MetadataTOCPayloadEntry.decodeLabel(""));

            // Base64 flags 3 = NO_PADDING | NO_WRAP
            mFacetID = Pkcs7Signer.decodeString("")
                    + (Base64.encodeToString(sha.digest(c.getEncoded()),
                            3));

            OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                    Pkcs7Signer.decodeString(""));
            return UAFFacetID.mFacetID;

        }
        catch (NameNotFoundException e)
        {

            OnePassLogger.e(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                    Pkcs7Signer.decodeString("") + e.getMessage());
            // Clearing the cache on failure makes the next call start again rather than return an
            // old value.
            mFacetID = null;
        }
        catch (CertificateException e)
        {

            OnePassLogger.e(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                    Pkcs7Signer.decodeString("") + e.getMessage());
            mFacetID = null;
        }
        catch (NoSuchAlgorithmException e)
        {

            OnePassLogger.e(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""),
                    Pkcs7Signer.decodeString("") + e.getMessage());
            mFacetID = null;
        }

        OnePassLogger.d(CLASS_NAME, MetadataTOCPayloadEntry.decodeLabel(""), Pkcs7Signer.decodeString(""));

        return null;
    }
}
