/*
 * Compresses bytes or a stream into gzip form, and unpacks gzip data into a file while also
 * returning its content as text. Each unGzip builds its output folder with createDir, then copies
 * decompressed 1 KB chunks both to the file and into a growing ByteBuffer. That buffer is decoded
 * as UTF-8 and stripped of CRLF pairs before it is returned.
 */
package com.pelnevio.zone.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP工具类<br>
 * 将文件或输出流以及byte[]类型压缩为输出流或gzip的文件
 * 
 */
public class GZipAunZip {
	/**
	 * Writes a gzip file at outName from in, then closes in as well; a null in creates no file.
	 */
	public void gzip(InputStream in, String outName) throws IOException{ 
		if(in!=null){
			FileOutputStream fout = new FileOutputStream(outName);
			GZIPOutputStream gzout = new GZIPOutputStream(fout); 
			byte[] buf = new byte[1024];
			int num;
			while((num = in.read(buf)) != -1){
			gzout.write(buf, 0, num);
			}
			// Closing gzout writes the gzip trailer; without it the file would end short of valid
			// gzip.
			gzout.close();
			fout.close();
			in.close();
		}
	
	}
	public void gzip(byte[] srcArr, String outName) throws IOException{ 
		if(srcArr!=null){
			FileOutputStream fout = new FileOutputStream(outName);
			GZIPOutputStream gzout = new GZIPOutputStream(fout); 
			gzout.write(srcArr, 0, srcArr.length);
			gzout.close();
			fout.close();
		}
		
	}
	public void gzip(byte[] srcArr, OutputStream out) throws IOException{ 
		if(srcArr!=null&&out!=null){
			// Closing gzout ends the gzip data and also closes out, so callers can't write more to
			// out afterwards.
			GZIPOutputStream gzout = new GZIPOutputStream(out); 
			gzout.write(srcArr, 0, srcArr.length);
			gzout.close();
			out.flush();
		}
		
	}
	
	/**
	 * Returns null when in is null or any IOException occurs; otherwise it returns the
	 * decompressed text, which is an empty string for empty content.
	 */
	public static String unGzip(InputStream in, File dirFile, String path, String fileName){
		String ss = null;
		if(in!=null){
			GZIPInputStream gzin;
			try {
				gzin = new GZIPInputStream(in);
				File selDir = createDir(path, dirFile);
				FileOutputStream fout = new FileOutputStream(new File(selDir, fileName));
				// 307200 bytes is only the starting capacity; ensureRoom grows the buffer, so
				// larger content still fits.
				ByteBuffer byteBuffer = ByteBuffer.allocate(307200);
				byte buf[] = new byte[1024];
				int num;
				while((num = gzin.read(buf, 0, buf.length)) != -1){
					fout.write(buf, 0, num);
					byteBuffer = ensureRoom(byteBuffer, num);
					byteBuffer.put(buf, 0, num);
				}
				gzin.close();
				fout.close();
				if(byteBuffer.hasArray()){
					ss = new String(byteBuffer.array(),0,byteBuffer.position(),ConstCls.UTF8);
				}
				((Buffer) byteBuffer).clear();
				if(ss!=null){
					// Removes every CR LF pair; a lone CR or LF is kept.
					ss = ss.replace("\r\n", "");
				}
			} catch (IOException e) {
			}
		}
		return ss;
	}
	public static String unGzip(byte[] srcArr, File dirFile, String path, String fileName){
		String ss = null;
		if(srcArr!=null){
			ByteArrayInputStream bin;
			try {
				bin = new ByteArrayInputStream(srcArr);
				DataInputStream dInput = new DataInputStream(bin);
				File selDir = createDir(path, dirFile);
				FileOutputStream fout = new FileOutputStream(new File(selDir, fileName));
				ByteBuffer byteBuffer = ByteBuffer.allocate(307200);
				
				GZIPInputStream gzin = new GZIPInputStream(dInput);
				byte buf[] = new byte[1024];
				int num;
				while((num = gzin.read(buf, 0, buf.length)) != -1){
					fout.write(buf, 0, num);
					byteBuffer = ensureRoom(byteBuffer, num);
					byteBuffer.put(buf, 0, num);
				}
				fout.close();
				gzin.close();
				if(byteBuffer.hasArray()){
					ss = new String(byteBuffer.array(),0,byteBuffer.position(),ConstCls.UTF8);
				}
				((Buffer) byteBuffer).clear();
				if(ss!=null){
					ss = ss.replace("\r\n", "");
				}
			} catch (IOException e) {
			}
		}
		return ss;
	}
	private static File createDir(String path, File dirFile){
		// The base is SDFILE when OKSDCARD is true, otherwise dirFile. Example: with the card
		// mounted and path "/jwyzone/dataFiles/", SDFILE/jwyzone and then SDFILE/jwyzone/dataFiles
		// are made and the last is returned. An empty path returns the base itself.
		File tmpDir = ConstCls.OKSDCARD?ConstCls.SDFILE:dirFile, tmpFile;
		String dirs[] = path.split("/");
		for(int i=0;dirs!=null&&i<dirs.length;i++){
			if(dirs[i]!=null&&!"".equals(dirs[i])){
			tmpFile = new File(tmpDir, dirs[i]);
			tmpDir = tmpFile;
			if(!tmpDir.exists()){
				tmpDir.mkdir();
			}
			}
		}
		return tmpDir;
	}
	private static ByteBuffer ensureRoom(ByteBuffer b, int n){
		// Example: capacity 307200, position 307000 and n 1024 leave only 200 bytes free. A
		// 614400-byte buffer is made, the 307000 written bytes are copied in, and writing
		// continues at position 307000. Doubling keeps copies rare as content grows.
		if(b.remaining()>=n){
			return b;
		}
		ByteBuffer nb = ByteBuffer.allocate(Math.max(b.capacity()*2, b.position()+n));
		((Buffer) b).flip();
		nb.put(b);
		return nb;
	}

}
