package com.belbetra.nv.frame;

/**
 * NV层启动初始化数据提供
 */
public abstract class CldBaseModel {
	/**
	 * Subclasses check this so that a repeated init call does nothing.
	 */
	protected boolean mInited = false;
	/** NV层与接口层的交互接口，在SDK外部层需要实现 */
	public ICldModelInterface mInterface = null;

	/**
	 * 获取model名称
	 * @return
	 */
	protected String getModelName()
	{
		// Fully qualified class name; the manager uses it in its log lines.
		return this.getClass().getName();
	}

	/**
	 * 初始化
	 * @return
	 */
	abstract public int init(Object param);

	/**
	 * 反初始化
	 * @return
	 */
	abstract public int unInit();

	/**
	 * 获取参数
	 * @return
	 */
	abstract public Object getParams();

	/**
	 * 设置参数
	 * @param params
	 * @return
	 */
	abstract public int setParams(Object params);

	/**
	 * 载入数据
	 * @return
	 */
	abstract public int loadData();

	/**
	 * 载入默认数据
	 * @return
	 */
	abstract public int loadDefaultData();


	/**
	 * NV层与接口层的交互接口，在SDK外部层需要实现
	 */
	public interface ICldModelInterface {

		/**
		 * 获取Model需要给的初始化参数
		 * @return
		 */
		public Object getInitParams();
	}

}
