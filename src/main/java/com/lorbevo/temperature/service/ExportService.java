/*
 * Writes temperature records to a CSV file as stacked blocks, each a header line followed by value
 * rows: record, then record part, then data details. Each export method first checks
 * FileUtil.hasSdCard; if that is false it shows a toast and writes nothing, otherwise it opens the
 * caller's file name under FileUtil.getSavePath(AppConfig.EXPORT_PATH). Header labels are Chinese
 * only when AndroidUtil.getLocaleLanguage() equals "zh-CN". Detail values pass through value * 1.8
 * + 32 and formatDecimal. exportQuickHistory and exportModeHistory load parts and details through
 * the DAO classes; the other exports write only what the caller passes.
 */
package com.lorbevo.temperature.service;

import android.content.Context;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.common.PartRecordData;
import com.lorbevo.temperature.dao.DataDetailDAO;
import com.lorbevo.temperature.dao.RecordPartDAO;
import com.lorbevo.temperature.model.DataDetail;
import com.lorbevo.temperature.model.Record;
import com.lorbevo.temperature.model.RecordPart;
import com.lorbevo.temperature.util.AndroidUtil;
import com.lorbevo.temperature.util.AppConfig;
import com.lorbevo.temperature.util.ExportUtil;
import com.lorbevo.temperature.util.FileUtil;
import com.lorbevo.temperature.util.UIUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * 将记录数据导出为csv文件，温度值以华氏度输出。
 */

public class ExportService {

	/**
	 * 导出一次记录 及记录单元 数据详情
	 * 
	 * @param exportFileName
	 * @param record
	 * @param recordPart
	 * @param listDataDetail
	 * @param context
	 */
	public static void exportQuickHistoryDetail(String exportFileName,
			Record record, RecordPart recordPart,
			List<DataDetail> listDataDetail, Context context) {
		boolean hasSdCard = FileUtil.hasSdCard();
		if (!hasSdCard) {
			UIUtil.toast(context, context.getResources().getString(R.string.no_sdcard));
		} else {
			// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
			// 需写入的文件，包含路径和文件名
			File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH),
					exportFileName);
			try {
				// FileWriter truncates any existing file of this name and encodes text with the
				// platform default charset, so how the Chinese headers are stored depends on that
				// charset.
				FileWriter fw = new FileWriter(saveFile);
				BufferedWriter bfw = new BufferedWriter(fw);

				// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
				// 1、记录头部 信息
				String name = "记录ID,记录名,图片名,场景,测量时间,最大值,最小值,记录类型";
				String nameEn = "recordID,recordName,imageName,scene,mDate,maxValue,minValue,recordType";
				// Exact string match: any other returned value, including other Chinese variants,
				// gets the English header.
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
					bfw.write(name);
				} else {
					bfw.write(nameEn);
				}
				bfw.newLine();

				// 2、记录 数据
				// 注意显示时，注意各记录项的顺序需与头文件一致
				bfw.write(String.valueOf(record.getRecordID()) + ",");
				// Only the record name goes through ExportUtil.csvCell; the image name and date
				// are concatenated as they are, and a null one prints as the text null.
				bfw.write(ExportUtil.csvCell(record.getRecordName()) + ",");
				bfw.write(record.getImageName() + ",");
				bfw.write(String.valueOf(record.getScene()) + ",");
				bfw.write(record.getmDate() + ",");
				bfw.write(String.valueOf(record.getMaxValue()) + ",");
				bfw.write(String.valueOf(record.getMinValue()) + ",");
				bfw.write(String.valueOf(record.getRecordType()));

				bfw.newLine();

				// 3、记录单元头部
				String name2 = "记录单元ID,记录ID,单元名,项目名,最大警报值,最小警报值,发射率,采样率,阶段时长";
				String nameEn2 = "partID,recordID,partName,productName,sMax,sMin,sEmissivity,sampleRate,lengthTime";
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
					bfw.write(name2);
				} else {
					bfw.write(nameEn2);
				}
				bfw.newLine();

				// 4、记录单元 数据
				if (recordPart != null) {
					bfw.write(String.valueOf(recordPart.getPartID()) + ",");
					bfw.write(String.valueOf(recordPart.getRecordID()) + ",");
					bfw.write(ExportUtil.csvCell(recordPart.getPartName()) + ",");
					bfw.write(ExportUtil.csvCell(recordPart.getProductName()) + ",");
					bfw.write(String.valueOf(recordPart.getsMax()) + ",");
					bfw.write(String.valueOf(recordPart.getsMin()) + ",");
					bfw.write(String.valueOf(recordPart.getsEmissivity()) + ",");
					bfw.write(String.valueOf(recordPart.getSampleRate()) + ",");
					bfw.write(String.valueOf(recordPart.getLengthTime()));

					bfw.newLine();
				}

				// 6、数据头部
				String name3 = "数据ID,记录ID,记录单元ID,温度值,测量时间,不合格";
				String nameEn3 = "detailID,recordID,partID,value,mDate,defective";
				// The data header ends without a newline. Each detail row writes its line break
				// first, so the file ends right after the last row with no trailing newline, or
				// right after the header when the list is null or empty.
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
					bfw.write(name3);
				} else {
					bfw.write(nameEn3);
				}

				// 7、数据详情 数据
				if (listDataDetail != null)
					for (DataDetail dataDetail : listDataDetail) {
						bfw.newLine();
						bfw.write(String.valueOf(dataDetail.getDetailID())
								+ ",");
						bfw.write(String.valueOf(dataDetail.getRecordID())
								+ ",");
						bfw.write(String.valueOf(dataDetail.getPartID()) + ",");
						// 温度值转换为华氏度，保留一位小数
						String value_tmp = formatDecimal(
								dataDetail.getValue() * 1.8 + 32.0, 1);

						// Worked values: a stored -40 stays -40 and is written as "-40"; a stored
						// 25 becomes 77.0 and is written as "77", so whole-degree results carry no
						// decimal part.
						bfw.write(value_tmp + ",");
						bfw.write(dataDetail.getmDate() + ",");
						// Writes the flag as the text true or false.
						bfw.write(String.valueOf(dataDetail.isDefective()));
					}

				bfw.flush();
				// close also flushes. Because output is buffered, rows may not reach the file
				// until these calls.
				bfw.close();

			} catch (IOException e) {

				// The exception is only printed; the caller gets no signal, and whatever was
				// written before the failure may remain in the file.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats with at most pointCount decimals, rounding half up, with no thousands separators;
	 * trailing zeros are dropped because no minimum is set. With pointCount 1: 98.60000000000001
	 * gives "98.6", 212.0 gives "212" and 1234.56 gives "1234.6". The decimal separator is always
	 * a point, whatever the locale, so that it never splits a CSV field.
	 */
	public static String formatDecimal(double value, int pointCount) {
		// A new formatter is built on each call because a DecimalFormat instance holds mutable
		// settings. The cast gives access to setGroupingSize.
		DecimalFormat formater = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		// NumberFormat treats a negative pointCount as 0, which gives whole numbers.
		formater.setMaximumFractionDigits(pointCount);
		formater.setGroupingSize(0);
		// HALF_UP rounds an exact tie away from zero: 0.25 with pointCount 1 gives "0.3", where
		// the default HALF_EVEN would give "0.2".
		formater.setRoundingMode(RoundingMode.HALF_UP);

		return formater.format(value);

	}

	/**
	 * 导出快速记录肩部文件
	 * 
	 * @param exportFileName
	 * @param listRecord
	 * @param context
	 */
	public static void exportQuickHistory(String exportFileName,
			List<Record> listRecord, Context context) {

		boolean hasSdCard = FileUtil.hasSdCard();

		if (!hasSdCard) {
			UIUtil.toast(context, context.getResources().getString(R.string.no_sdcard));
		} else {
			// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
			// 需写入的文件，包含路径和文件名
			File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH),
					exportFileName);

			try {
				FileWriter fw = new FileWriter(saveFile);
				BufferedWriter bfw = new BufferedWriter(fw);

				// One block per record, in list order: record header and row, one part header and
				// row, then the record's data header and rows. An empty list leaves the file
				// empty.
				for (Record record : listRecord) {
					// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
					// 1、记录头部 信息
					String name = "记录ID,记录名,图片名,场景,测量时间,最大值,最小值,记录类型";
					String nameEn = "recordID,recordName,imageName,scene,mDate,maxValue,minValue,recordType";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name);
					} else {
						bfw.write(nameEn);
					}
					bfw.newLine();

					// 2、记录 数据
					// 注意显示时，注意各记录项的顺序需与头文件一致
					bfw.write(String.valueOf(record.getRecordID()) + ",");
					bfw.write(ExportUtil.csvCell(record.getRecordName()) + ",");
					bfw.write(record.getImageName() + ",");
					bfw.write(String.valueOf(record.getScene()) + ",");
					bfw.write(record.getmDate() + ",");
					bfw.write(String.valueOf(record.getMaxValue()) + ",");
					bfw.write(String.valueOf(record.getMinValue()) + ",");
					bfw.write(String.valueOf(record.getRecordType()));

					bfw.newLine();

					// 4、记录单元 数据
					RecordPartDAO recordPartDAO = new RecordPartDAO(context);
					List<RecordPart> listRecordPart = recordPartDAO
							.findByRecordId(record.getRecordID());
					RecordPart recordPart = null;
					// Only the first part returned is exported. A null or empty result leaves
					// recordPart null, so the part header is written with no row.
					if (listRecordPart != null && !listRecordPart.isEmpty())
						recordPart = listRecordPart.get(0);

					// 3、记录单元头部
					String name2 = "记录单元ID,记录ID,单元名,项目名,最大警报值,最小警报值,发射率,采样率,阶段时长";
					String nameEn2 = "partID,recordID,partName,productName,sMax,sMin,sEmissivity,sampleRate,lengthTime";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name2);
					} else {
						bfw.write(nameEn2);
					}
					bfw.newLine();

					if (recordPart != null) {
						bfw.write(String.valueOf(recordPart.getPartID()) + ",");
						bfw.write(String.valueOf(recordPart.getRecordID())
								+ ",");
						bfw.write(ExportUtil.csvCell(recordPart.getPartName()) + ",");
						bfw.write(ExportUtil.csvCell(recordPart.getProductName()) + ",");
						bfw.write(String.valueOf(recordPart.getsMax()) + ",");
						bfw.write(String.valueOf(recordPart.getsMin()) + ",");
						bfw.write(String.valueOf(recordPart
								.getsEmissivity()) + ",");
						bfw.write(String.valueOf(recordPart.getSampleRate())
								+ ",");
						bfw.write(String.valueOf(recordPart.getLengthTime()));

						bfw.newLine();
					}

					// 6、数据头部
					DataDetailDAO dataDetailDAO = new DataDetailDAO(context);
					// Details are fetched by record ID, not by the ID of the part written above.
					List<DataDetail> listDataDetail = dataDetailDAO
							.findAllByRecordID(record.getRecordID());

					String name3 = "数据ID,记录ID,记录单元ID,温度值,测量时间,不合格";
					String nameEn3 = "detailID,recordID,partID,value,mDate,defective";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name3);
					} else {
						bfw.write(nameEn3);
					}

					// 7、数据详情 数据
					if (listDataDetail != null)
						for (DataDetail dataDetail : listDataDetail) {
							bfw.newLine();
							bfw.write(String.valueOf(dataDetail.getDetailID())
									+ ",");
							bfw.write(String.valueOf(dataDetail.getRecordID())
									+ ",");
							bfw.write(String.valueOf(dataDetail.getPartID())
									+ ",");
							// 温度值转换为华氏度，保留一位小数
							String value_tmp = formatDecimal(
									dataDetail.getValue() * 1.8 + 32.0, 1);

							bfw.write(value_tmp + ",");

							bfw.write(dataDetail.getmDate() + ",");
							bfw.write(String.valueOf(dataDetail.isDefective()));
						}

					// Ends the last detail row, or the data header when there are no rows, so the
					// next record's header starts on its own line; no blank line separates
					// records.
					bfw.newLine();
				}

				bfw.flush();
				bfw.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 行模式 导出记录及记录单元详情
	 * 
	 * @param exportFileName
	 * @param record
	 * @param listPartRecordData
	 * @param context
	 */
	public static void exportModeHistoryDetail(String exportFileName,
			Record record, List<PartRecordData> listPartRecordData,
			Context context) {

		boolean hasSdCard = FileUtil.hasSdCard();
		if (!hasSdCard) {
			UIUtil.toast(context, context.getResources().getString(R.string.no_sdcard));
		} else {
			// 需写入的文件，包含路径和文件名
			File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH),
					exportFileName);
			try {
				FileWriter fw = new FileWriter(saveFile);
				BufferedWriter bfw = new BufferedWriter(fw);

				// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环

				// 1、记录头部 信息
				String name = "记录ID,记录名,图片名,场景,测量时间,最大值,最小值,记录类型";
				String nameEn = "recordID,recordName,imageName,scene,mDate,maxValue,minValue,recordType";
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
					bfw.write(name);
				} else {
					bfw.write(nameEn);
				}
				bfw.newLine();

				// 2、记录 数据
				// 注意显示时，注意各记录项的顺序需与头文件一致
				bfw.write(String.valueOf(record.getRecordID()) + ",");
				bfw.write(ExportUtil.csvCell(record.getRecordName()) + ",");
				bfw.write(record.getImageName() + ",");
				bfw.write(String.valueOf(record.getScene()) + ",");
				bfw.write(record.getmDate() + ",");
				bfw.write(String.valueOf(record.getMaxValue()) + ",");
				bfw.write(String.valueOf(record.getMinValue()) + ",");
				bfw.write(String.valueOf(record.getRecordType()));

				bfw.newLine();

				// Every entry yields a part header, its part row, a data header and its rows. Each
				// entry must carry a non-null part and detail list, since both are used without a
				// check.
				for (PartRecordData pardRecordData : listPartRecordData) {
					RecordPart recordPart = pardRecordData.getRecordPart();
					List<DataDetail> listDataDetail = pardRecordData
							.getListDataDetail();

					// 3、记录单元头部
					String name2 = "记录单元ID,记录ID,单元名,项目名,最大警报值,最小警报值,发射率,采样率,阶段时长";
					String nameEn2 = "partID,recordID,partName,productName,sMax,sMin,sEmissivity,sampleRate,lengthTime";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name2);
					} else {
						bfw.write(nameEn2);
					}
					bfw.newLine();

					bfw.write(String.valueOf(recordPart.getPartID()) + ",");
					bfw.write(String.valueOf(recordPart.getRecordID()) + ",");
					bfw.write(ExportUtil.csvCell(recordPart.getPartName()) + ",");
					bfw.write(ExportUtil.csvCell(recordPart.getProductName()) + ",");
					bfw.write(String.valueOf(recordPart.getsMax()) + ",");
					bfw.write(String.valueOf(recordPart.getsMin()) + ",");
					bfw.write(String.valueOf(recordPart.getsEmissivity()) + ",");
					bfw.write(String.valueOf(recordPart.getSampleRate()) + ",");
					bfw.write(String.valueOf(recordPart.getLengthTime()));

					bfw.newLine();

					// 5、数据头部
					String name3 = "数据ID,记录ID,记录单元ID,温度值,测量时间,不合格";
					String nameEn3 = "detailID,recordID,partID,value,mDate,defective";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name3);
					} else {
						bfw.write(nameEn3);
					}

					// Same row layout and temperature conversion as the other exports. An empty
					// list leaves the data header alone until the closing line break.
					for (DataDetail dataDetail : listDataDetail) {
						bfw.newLine();
						bfw.write(String.valueOf(dataDetail.getDetailID()) + ",");
						bfw.write(String.valueOf(dataDetail.getRecordID()) + ",");
						bfw.write(String.valueOf(dataDetail.getPartID()) + ",");
						// 温度值转换为华氏度，保留一位小数
						String value_tmp = formatDecimal(
								dataDetail.getValue() * 1.8 + 32.0, 1);

						bfw.write(value_tmp + ",");
						bfw.write(dataDetail.getmDate() + ",");
						bfw.write(String.valueOf(dataDetail.isDefective()));
					}

					// Ends the part block so the next part header starts on a fresh line;
					// consecutive parts have no blank line between them.
					bfw.newLine();
				}

				bfw.flush();
				bfw.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 行模式 导出记录肩部文件
	 * 
	 * @param exportFileName
	 * @param listRecord
	 * @param context
	 */
	public static void exportModeHistory(String exportFileName,
			List<Record> listRecord, Context context) {

		boolean hasSdCard = FileUtil.hasSdCard();
		if (!hasSdCard) {
			UIUtil.toast(context, context.getResources().getString(R.string.no_sdcard));
		} else {
			// 需写入的文件，包含路径和文件名
			File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH),
					exportFileName);
			try {
				FileWriter fw = new FileWriter(saveFile);
				// Unlike exportQuickHistory, every part of each record is written, each followed
				// by its own data section.
				BufferedWriter bfw = new BufferedWriter(fw);

				// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
				for (Record record : listRecord) {
					// 1、记录头部 信息
					String name = "记录ID,记录名,图片名,场景,测量时间,最大值,最小值,记录类型";
					String nameEn = "recordID,recordName,imageName,scene,mDate,maxValue,minValue,recordType";
					if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
						bfw.write(name);
					} else {
						bfw.write(nameEn);
					}
					bfw.newLine();

					// 2、记录 数据
					// 注意显示时，注意各记录项的顺序需与头文件一致
					bfw.write(String.valueOf(record.getRecordID()) + ",");
					bfw.write(ExportUtil.csvCell(record.getRecordName()) + ",");
					bfw.write(record.getImageName() + ",");
					bfw.write(String.valueOf(record.getScene()) + ",");
					bfw.write(record.getmDate() + ",");
					bfw.write(String.valueOf(record.getMaxValue()) + ",");
					bfw.write(String.valueOf(record.getMinValue()) + ",");
					bfw.write(String.valueOf(record.getRecordType()));

					bfw.newLine();

					// 单元文件包含关联性，在一个循环中操作
					RecordPartDAO recordPartDAO = new RecordPartDAO(context);
					List<RecordPart> listRecordPart = recordPartDAO
							.findByRecordId(record.getRecordID());

					// The result of findByRecordId is iterated directly, so it must be a list,
					// though it may be empty; an empty list leaves the record with no part blocks.
					for (RecordPart recordPart : listRecordPart) {
						// 3、记录单元头部
						String name2 = "记录单元ID,记录ID,单元名,项目名,最大警报值,最小警报值,发射率,采样率,阶段时长";
						String nameEn2 = "partID,recordID,partName,productName,sMax,sMin,sEmissivity,sampleRate,lengthTime";
						if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
							bfw.write(name2);
						} else {
							bfw.write(nameEn2);
						}
						bfw.newLine();

						bfw.write(String.valueOf(recordPart.getPartID()) + ",");
						bfw.write(String.valueOf(recordPart.getRecordID())
								+ ",");
						bfw.write(ExportUtil.csvCell(recordPart.getPartName()) + ",");
						bfw.write(ExportUtil.csvCell(recordPart.getProductName()) + ",");
						bfw.write(String.valueOf(recordPart.getsMax()) + ",");
						bfw.write(String.valueOf(recordPart.getsMin()) + ",");
						bfw.write(String.valueOf(recordPart
								.getsEmissivity()) + ",");
						bfw.write(String.valueOf(recordPart.getSampleRate())
								+ ",");
						bfw.write(String.valueOf(recordPart.getLengthTime()));

						bfw.newLine();

						DataDetailDAO dataDetailDAO = new DataDetailDAO(context);
						// Details here are fetched by part ID, whereas exportQuickHistory fetches
						// them by record ID. A fresh DAO is built for each part.
						List<DataDetail> listDataDetail = dataDetailDAO
								.findAllByPartID(recordPart.getPartID());

						// 数据文件存放在第二层循环
						// 5、数据头部
						String name3 = "数据ID,记录ID,记录单元ID,温度值,测量时间,不合格";
						String nameEn3 = "detailID,recordID,partID,value,mDate,defective";
						if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
							bfw.write(name3);
						} else {
							bfw.write(nameEn3);
						}

						for (DataDetail dataDetail : listDataDetail) {
							bfw.newLine();
							bfw.write(String.valueOf(dataDetail.getDetailID())
									+ ",");
							bfw.write(String.valueOf(dataDetail.getRecordID())
									+ ",");
							bfw.write(String.valueOf(dataDetail.getPartID())
									+ ",");

							// 温度值转换为华氏度，保留一位小数
							String value_tmp = formatDecimal(
									dataDetail.getValue() * 1.8 + 32.0, 1);

							bfw.write(value_tmp + ",");
							bfw.write(dataDetail.getmDate() + ",");
							bfw.write(String.valueOf(dataDetail.isDefective()));
						}

						// Ends the part's last detail row, or its data header when it has no rows.
						bfw.newLine();
					}

					// 第一层循环
					bfw.newLine();
				}

				bfw.flush();
				bfw.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 导出不合格记录 数据详情
	 * 
	 * @param exportFileName
	 * @param listDataDetail
	 * @param context
	 */
	public static void exportDefectiveDetail(String exportFileName,
			List<DataDetail> listDataDetail, Context context) {

		boolean hasSdCard = FileUtil.hasSdCard();
		if (!hasSdCard) {
			UIUtil.toast(context, context.getResources().getString(R.string.no_sdcard));
		} else {
			// 以头文件-对象类型来写csv文件，若有多条记录，则需要多次循环
			// 需写入的文件，包含路径和文件名
			File saveFile = new File(FileUtil.getSavePath(AppConfig.EXPORT_PATH),
					exportFileName);

			try {
				FileWriter fw = new FileWriter(saveFile);
				BufferedWriter bfw = new BufferedWriter(fw);

				// 数据头部
				String name3 = "数据ID,记录ID,记录单元ID,温度值,测量时间,不合格";
				// No filtering happens here: every row in the list is written, and the defective
				// column prints each row's own flag.
				String nameEn3 = "detailID,recordID,partID,value,mDate,defective";
				if (AndroidUtil.getLocaleLanguage().equals("zh-CN")) {
					bfw.write(name3);
				} else {
					bfw.write(nameEn3);
				}

				// 数据 详情数据 数据
				if (listDataDetail != null)
					for (DataDetail dataDetail : listDataDetail) {
						bfw.newLine();
						bfw.write(String.valueOf(dataDetail.getDetailID())
								+ ",");
						bfw.write(String.valueOf(dataDetail.getRecordID())
								+ ",");
						bfw.write(String.valueOf(dataDetail.getPartID()) + ",");
						// 温度值转换为华氏度，保留一位小数
						String value_tmp = formatDecimal(
								dataDetail.getValue() * 1.8 + 32.0, 1);

						bfw.write(value_tmp + ",");
						bfw.write(dataDetail.getmDate() + ",");
						bfw.write(String.valueOf(dataDetail.isDefective()));
					}

				// A null or empty list yields a file holding only the header line, with no line
				// break after it.
				bfw.flush();
				bfw.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
}
