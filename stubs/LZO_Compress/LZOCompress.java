// Stand-in for the printer maker's native LZO library: LZO1X compression handed on to
// io.airlift:aircompressor.
package LZO_Compress;

import io.airlift.compress.lzo.LzoCompressor;

public class LZOCompress {

    /**
     * Compresses srcLen bytes of src into dst; the compressed length goes to dstLen[0]. workMem is
     * the native library's scratch buffer, not needed here.
     */
    public int lzoCompressData(byte[] src, int srcLen, byte[] dst, int[] dstLen, byte[] workMem) {
        LzoCompressor compressor = new LzoCompressor();
        byte[] out = new byte[compressor.maxCompressedLength(srcLen)];
        int length = compressor.compress(src, 0, srcLen, out, 0, out.length);
        System.arraycopy(out, 0, dst, 0, length);
        dstLen[0] = length;
        return 0;
    }
}
