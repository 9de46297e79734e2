/*
 * Sends one A-record query for a hostname to a given DNS server over UDP port 53 and parses the
 * reply into addresses. The query is built byte by byte in DNS wire format and one reply is
 * awaited for at most the timeout. The reply's id must match the one sent; its questions are
 * skipped, and only 4-byte A answers become addresses, each with its TTL.
 */
package com.renvozo.fastdns.service.resolver;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.service.internal.LocalService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 向指定 DNS 服务器发一次 UDP 查询（A 记录，RFC 1035 报文格式）。
 */
public class DnsQuerier {
    private final Random random = new Random();

    public Fastdns.Address[] query(String hostname, String serverIp, int timeoutMillis) throws IOException {
        // A random 16-bit id per query lets a reply whose id differs be rejected below.
        int id = random.nextInt(0x10000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id);
        out.writeShort(0x0100); // recursion desired
        out.writeShort(1);
        out.writeShort(0);
        // One int writes both the authority and additional counts as zero.
        out.writeInt(0);
        for (String label : hostname.split("\\.")) {
            // Each label is a length byte followed by its bytes, e.g. "a.bc" gives 1 a 2 b c,
            // closed by the 0 below; writeBytes keeps only the low byte of each char.
            out.writeByte(label.length());
            out.writeBytes(label);
        }
        out.writeByte(0);
        out.writeShort(1); // type A
        out.writeShort(1); // class IN
        byte[] query = bytes.toByteArray();

        // Replies are read into 512 bytes, the classic UDP DNS size limit; a longer datagram is
        // cut to fit.
        byte[] buffer = new byte[512];
        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(serverIp), 53));
            // Blocks until a reply arrives or the timeout ends with SocketTimeoutException; the
            // socket is closed either way.
            socket.receive(reply);
        }
        ByteBuffer in = ByteBuffer.wrap(buffer, 0, reply.getLength());
        if ((in.getShort() & 0xffff) != id) {
            throw new IOException("DNS reply id mismatch");
        }
        in.getShort();
        int questions = in.getShort() & 0xffff;
        int answers = in.getShort() & 0xffff;
        in.getInt();
        for (int i = 0; i < questions; i++) {
            skipName(in);
            // Skips each question's type and class, two shorts read as one int.
            in.getInt();
        }
        List<Fastdns.Address> result = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            skipName(in);
            int type = in.getShort();
            in.getShort();
            int ttl = in.getInt();
            int length = in.getShort() & 0xffff;
            if (type == 1 && length == 4) {
                byte[] ip = new byte[4];
                in.get(ip);
                result.add(new Fastdns.Address(InetAddress.getByAddress(ip).getHostAddress(),
                        LocalService.getServiceName(), ttl, hostname, ""));
            } else {
                // Other record types, and A records of any other length, are skipped by their data
                // length.
                in.position(in.position() + length);
            }
        }
        return result.toArray(new Fastdns.Address[0]);
    }

    private static void skipName(ByteBuffer in) {
        int length;
        while ((length = in.get() & 0xff) != 0) {
            // A length byte with both top bits set starts a two-byte compression pointer, e.g. C0
            // 0C, which ends the name in place, so only its second byte is consumed.
            if ((length & 0xc0) == 0xc0) { // compressed name pointer
                in.get();
                return;
            }
            in.position(in.position() + length);
        }
    }
}
