/*
 * Runs a BouncyCastle PSK client and server against each other in memory over TLS 1.2. HookCrypto
 * swaps in the record cipher each side uses, so ciphers from InstructionDecoder and d_2 are
 * exercised inside a real handshake. The client's builder lambdas also check things at the moment
 * the cipher is requested. From TlsImplUtils.calculateKeyBlock they work out the expected records
 * with the JCE or BouncyCastle engines and compare them with encodePlaintext output. exchange()
 * then pumps handshake bytes both ways, sends MESSAGE in each direction, and requires that each
 * side built exactly one cipher.
 */
package c3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.scene.InstructionDecoder;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.ContentType;
import org.bouncycastle.tls.PSKTlsClient;
import org.bouncycastle.tls.PSKTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsProtocol;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.crypto.TlsCipher;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsEncodeResult;
import org.bouncycastle.tls.crypto.impl.TlsImplUtils;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.junit.Test;

/**
 * The record-cipher factory, run inside real in-memory handshakes of the library's client and
 * server (pre-shared key, TLS 1.2): the factory builds the ciphers when the handshake asks for them,
 * and the records it makes are checked against ones worked out with the JCE or the library's own
 * engines from the same key block.
 */
public class RecordCipherFactoryTest {

    /**
     * The server returns this key for any identity, so both sides derive the same secrets from the
     * client's identity "client".
     */
    private static final byte[] PSK = "the pre-shared key of this test".getBytes(UTF_8);
    /**
     * Longer than 64 bytes, so the Salsa20 and ChaCha key streams run past their first block.
     */
    private static final byte[] MESSAGE = "a record of application data, longer than one 64-byte block of key stream".getBytes(UTF_8);

    interface Builder {
        TlsCipher build(TlsCryptoParameters params) throws IOException;
    }

    /** The library's crypto, with the record cipher taken from builder when one is given. */
    static final class HookCrypto extends BcTlsCrypto {
        final Builder builder;
        /**
         * Counts createCipher calls. exchange requires exactly one per side.
         */
        int built;

        HookCrypto(Builder builder) {
            super(new SecureRandom());
            this.builder = builder;
        }

        @Override
        public TlsCipher createCipher(TlsCryptoParameters params, int encryptionAlgorithm, int macAlgorithm) throws IOException {
            ++this.built;
            // With no builder the library's own cipher is used; in every test the server side
            // relies on it or on a lambda of its own.
            return this.builder == null ? super.createCipher(params, encryptionAlgorithm, macAlgorithm) : this.builder.build(params);
        }
    }

    /**
     * Moves what one side has queued for sending into the other's input. Processing that input may
     * queue a reply, which the next pump carries back.
     */
    private static void pump(TlsProtocol from, TlsProtocol to) throws IOException {
        int n = from.getAvailableOutputBytes();
        if (n > 0) {
            byte[] bytes = new byte[n];
            from.readOutput(bytes, 0, n);
            to.offerInput(bytes);
        }
    }

    /**
     * Takes every decrypted application byte the protocol holds.
     */
    private static byte[] read(TlsProtocol protocol) {
        byte[] bytes = new byte[protocol.getAvailableInputBytes()];
        protocol.readInput(bytes, 0, bytes.length);
        return bytes;
    }

    /** Runs a handshake on the suite, then sends MESSAGE each way; returns what the server read. */
    private static void exchange(HookCrypto clientCrypto, HookCrypto serverCrypto, int suite) throws IOException {
        TlsClientProtocol client = new TlsClientProtocol();
        TlsServerProtocol server = new TlsServerProtocol();
        client.connect(new PSKTlsClient(clientCrypto, new BasicTlsPSKIdentity("client", PSK)) {
            @Override
            protected int[] getSupportedCipherSuites() {
                return new int[]{suite};
            }
        });
        server.accept(new PSKTlsServer(serverCrypto, new TlsPSKIdentityManager() {
            public byte[] getHint() {
                return null;
            }

            public byte[] getPSK(byte[] identity) {
                return PSK;
            }
        }) {
            @Override
            protected int[] getSupportedCipherSuites() {
                return new int[]{suite};
            }
        });
        // Ten rounds are an upper bound, not a count. If the handshake stalls, the assert below
        // fails instead of the test looping.
        for (int i = 0; i < 10 && (client.isHandshaking() || server.isHandshaking()); i++) {
            pump(client, server);
            pump(server, client);
        }
        assertTrue("handshake done", !client.isHandshaking() && !server.isHandshaking() && client.isConnected());
        client.writeApplicationData(MESSAGE, 0, MESSAGE.length);
        pump(client, server);
        assertArrayEquals(MESSAGE, read(server));
        server.writeApplicationData(MESSAGE, 0, MESSAGE.length);
        pump(server, client);
        assertArrayEquals(MESSAGE, read(client));
        assertEquals(1, clientCrypto.built);
        assertEquals(1, serverCrypto.built);
    }

    private static byte[] hmac(String algorithm, byte[] key, long seqNo, int type, byte[] data) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        // The 13-byte header goes in before the data, as the TLS record MAC requires.
        mac.update(header(seqNo, type, data.length));
        return mac.doFinal(data);
    }

    /** Sequence number, type, version 3.3 and length: what a TLS 1.2 record MAC covers first. */
    private static byte[] header(long seqNo, int type, int length) {
        byte[] h = new byte[13];
        for (int i = 0; i < 8; i++) {
            // A big-endian sequence number: byte 0 takes bits 56..63 and byte 7 bits 0..7. seqNo 7
            // gives seven zero bytes, then 7.
            h[i] = (byte) (seqNo >>> (56 - 8 * i));
        }
        h[8] = (byte) type;
        // 3, 3 is TLS 1.2 on the wire.
        h[9] = 3;
        h[10] = 3;
        h[11] = (byte) (length >>> 8);
        h[12] = (byte) length;
        return h;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Skips the record header and keeps only the protected payload.
     */
    private static byte[] body(TlsEncodeResult result, int header) {
        return Arrays.copyOfRange(result.buf, result.off + header, result.off + result.len);
    }

    private static byte[] encode(TlsCipher cipher, long seqNo) throws IOException {
        // A 5-byte record header with content type application data, 23, which the hmac calls
        // below also use.
        return body(cipher.encodePlaintext(seqNo, ContentType.application_data, ProtocolVersion.TLSv12, 5, MESSAGE, 0, MESSAGE.length), 5);
    }

    /** The client's ciphers come from the suite switch of the first commit (156: AES-128-GCM). */
    @Test
    public void clientCipherChosenBySuiteInteroperatesWithTheLibraryServer() throws Exception {
        HookCrypto clientCrypto = new HookCrypto(params -> {
            InstructionDecoder decoder = new InstructionDecoder(null);
            decoder.b = params;
            // The decoder receives the handshake's params and suite 156, and its c() result
            // becomes the client's cipher. The server keeps the library's own.
            decoder.g = 156;
            return decoder.c();
        });
        exchange(clientCrypto, new HookCrypto(null), CipherSuite.TLS_PSK_WITH_AES_128_GCM_SHA256);
    }

    /** An algorithm the library no longer builds (RC4-40) fails with its internal_error alert. */
    @Test
    public void unbuildableAlgorithmFailsWithInternalError() throws Exception {
        // An array so the lambda can record the alert. It stays -1 if no TlsFatalAlert is thrown.
        short[] alert = {-1};
        HookCrypto clientCrypto = new HookCrypto(params -> {
            try {
                new d_2().d(params, 1, 2);
            } catch (TlsFatalAlert e) {
                alert[0] = e.getAlertDescription();
            }
            // The first call, with 1 and 2, is meant to throw. The cipher handed back comes from a
            // second call with 8 and 2, and the exchange must still succeed with it.
            return new d_2().d(params, 8, 2);
        });
        exchange(clientCrypto, new HookCrypto(null), CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA);
        assertEquals(80, alert[0]);
    }

    /**
     * RC4-128 with HMAC-SHA1 (suite 5), built by the factory on both sides from the tree's RC4:
     * records match the JCE's RC4 and HMAC over the key block, and a changed byte fails the MAC.
     */
    @Test
    public void rc4RecordsMatchTheJceAndATamperedRecordFails() throws Exception {
        // Filled only inside the catch, so the last assert also proves that the tampered decode
        // threw.
        byte[][] checked = new byte[1][];
        HookCrypto clientCrypto = new HookCrypto(params -> {
            try {
                // Layout for 20-byte MACs and 16-byte keys: client MAC 0..19, server MAC 20..39,
                // client key 40..55, server key 56..71.
                byte[] block = TlsImplUtils.calculateKeyBlock(params, 2 * 20 + 2 * 16);
                byte[] clientMac = Arrays.copyOfRange(block, 0, 20);
                byte[] serverMac = Arrays.copyOfRange(block, 20, 40);
                Cipher clientRc4 = Cipher.getInstance("ARCFOUR");
                clientRc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(block, 40, 56), "ARCFOUR"));
                Cipher serverRc4 = Cipher.getInstance("ARCFOUR");
                serverRc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(block, 56, 72), "ARCFOUR"));

                TlsCipher cipher = new d_2().d(params, 2, 2);
                // RC4 is one continuous key stream, so records are encrypted in order. The second
                // continues where the first stopped, and its MAC uses sequence number 1.
                byte[] first = clientRc4.update(concat(MESSAGE, hmac("HmacSHA1", clientMac, 0, 23, MESSAGE)));
                byte[] second = clientRc4.update(concat(MESSAGE, hmac("HmacSHA1", clientMac, 1, 23, MESSAGE)));
                assertArrayEquals(first, encode(cipher, 0));
                assertArrayEquals(second, encode(cipher, 1));

                byte[] fromServer = serverRc4.update(concat(MESSAGE, hmac("HmacSHA1", serverMac, 0, 23, MESSAGE)));
                // A clone is passed so that fromServer is still the original record for the tamper
                // step.
                assertArrayEquals(MESSAGE, Arrays.copyOf(cipher.decodeCiphertext(0, (short) 23, ProtocolVersion.TLSv12,
                        fromServer.clone(), 0, fromServer.length).buf, MESSAGE.length));
                fromServer[3] ^= 1;
                try {
                    // A fresh cipher decodes the tampered record, because the first one's server
                    // key stream has already moved past record 0.
                    new d_2().d(params, 2, 2).decodeCiphertext(0, (short) 23, ProtocolVersion.TLSv12, fromServer, 0, fromServer.length);
                    fail("tampered record accepted");
                } catch (TlsFatalAlert e) {
                    // Alert 20 is bad_record_mac.
                    checked[0] = new byte[]{(byte) e.getAlertDescription()};
                }
            } catch (IOException e) {
                // IOException passes through as the builder's declared exception. Any other
                // checked exception from the JCE is wrapped so the test fails on it.
                throw e;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            InstructionDecoder decoder = new InstructionDecoder(null);
            decoder.b = params;
            decoder.g = 5;
            return decoder.c();
        });
        // The suite negotiated is AES-128-CBC, but both sides' ciphers come from the builders, so
        // the records on the wire are the builders' RC4 ones.
        exchange(clientCrypto, new HookCrypto(params -> new d_2().d(params, 2, 2)), CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA);
        assertArrayEquals(new byte[]{20}, checked[0]);
    }

    /** Salsa20/20 with HMAC-SHA1 (code 101): each record starts a new key stream, nonce = sequence number. */
    @Test
    public void salsa20RecordsAreKeyedBySequenceNumber() throws Exception {
        HookCrypto clientCrypto = new HookCrypto(params -> {
            // Layout with 32-byte keys: client MAC 0..19, server MAC 20..39, client key 40..71,
            // server key 72..103.
            byte[] block = TlsImplUtils.calculateKeyBlock(params, 2 * 20 + 2 * 32);
            TlsCipher cipher = new d_2().d(params, 101, 2);
            for (long seqNo = 0; seqNo < 2; seqNo++) {
                byte[] expected;
                try {
                    expected = concat(MESSAGE, hmac("HmacSHA1", Arrays.copyOfRange(block, 0, 20), seqNo, 23, MESSAGE));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                Salsa20Engine salsa = new Salsa20Engine(20);
                // A new engine per record with an 8-byte big-endian nonce. (byte) seqNo holds only
                // for the values 0 and 1 used here.
                salsa.init(true, new ParametersWithIV(new KeyParameter(block, 40, 32), new byte[]{0, 0, 0, 0, 0, 0, 0, (byte) seqNo}));
                // Encrypts the plaintext and its MAC in place.
                salsa.processBytes(expected, 0, expected.length, expected, 0);
                assertArrayEquals(expected, encode(cipher, seqNo));
            }
            return new d_2().d(params, 101, 2);
        });
        exchange(clientCrypto, new HookCrypto(params -> new d_2().d(params, 101, 2)), CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA);
    }

    /**
     * The early ChaCha20-Poly1305 (suite 52243, code 102): a record matches the library's ChaCha
     * engine and Poly1305 over the documented layout, and both sides read each other's records.
     */
    @Test
    public void earlyChaChaPoly1305RecordMatchesTheLibraryEngines() throws Exception {
        HookCrypto clientCrypto = new HookCrypto(params -> {
            // 64 bytes, of which the first 32 key the ChaCha engine here.
            byte[] block = TlsImplUtils.calculateKeyBlock(params, 64);
            ChaChaEngine chacha = new ChaChaEngine(20);
            // The nonce is sequence number 7 as eight big-endian bytes, matching the encode call
            // below.
            chacha.init(true, new ParametersWithIV(new KeyParameter(block, 0, 32), new byte[]{0, 0, 0, 0, 0, 0, 0, 7}));
            byte[] polyKey = new byte[64];
            // The first 64-byte block of key stream gives the Poly1305 key, of which the first 32
            // bytes are used. The message is then encrypted from the second block on.
            chacha.processBytes(new byte[64], 0, 64, polyKey, 0);
            byte[] ciphertext = new byte[MESSAGE.length];
            chacha.processBytes(MESSAGE, 0, MESSAGE.length, ciphertext, 0);
            Poly1305 poly = new Poly1305();
            poly.init(new KeyParameter(polyKey, 0, 32));
            byte[] ad = header(7, 23, MESSAGE.length);
            // The MAC covers the 13-byte header, then 13 as eight little-endian bytes, then the
            // ciphertext, then its length the same way. A single length byte is enough only while
            // MESSAGE is under 256 bytes.
            poly.update(ad, 0, 13);
            poly.update(new byte[]{13, 0, 0, 0, 0, 0, 0, 0}, 0, 8);
            poly.update(ciphertext, 0, ciphertext.length);
            poly.update(new byte[]{(byte) MESSAGE.length, 0, 0, 0, 0, 0, 0, 0}, 0, 8);
            byte[] tag = new byte[16];
            poly.doFinal(tag, 0);

            InstructionDecoder decoder = new InstructionDecoder(null);
            decoder.b = params;
            decoder.g = 52243;
            TlsCipher cipher = decoder.c();
            // Record 7's payload must be the ciphertext followed by the 16-byte tag.
            assertArrayEquals(concat(ciphertext, tag), encode(cipher, 7));
            return cipher;
        });
        // The server's cipher comes from d_2 with code 102 and the client's from the decoder with
        // suite 52243. A completed exchange shows that each reads the other's records.
        exchange(clientCrypto, new HookCrypto(params -> new d_2().d(params, 102, 0)), CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA);
    }
}
