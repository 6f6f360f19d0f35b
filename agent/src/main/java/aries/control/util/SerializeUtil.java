package aries.control.util;

import aries.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtil implements Serializable{
	public static void saveObject(String fileName, Object object){
		FileOutputStream       fos =null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e){

		} finally {
			FileUtil.close(oos);
			FileUtil.close(fos);
		}		
	}

	public static Object loadObject(String fileName, Object defaultObject){
		File f = new File(fileName);
		if(!f.exists()) return defaultObject;

		FileInputStream       fos =null;
		ObjectInputStream oos = null;
		try {
			fos = new FileInputStream(fileName);
			oos = new ObjectInputStream(fos);
			return oos.readObject();
		} catch (Exception e){
			return defaultObject;
		} finally {
			FileUtil.close(oos);
			FileUtil.close(fos);
		}
	}
}
