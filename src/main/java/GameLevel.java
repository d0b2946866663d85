/**
 * Holds the game's text, item and area tables together with the player's numeric state, and builds
 * and updates the actors of whichever area stage.levelId names. loadLevel must run before tick,
 * because tick reads sprites, units and mainUnit, which loadLevel creates and unloadLevel clears.
 * Each tick raises the level from playerStats and the formulas in statForLevel, regenerates and
 * caps stats, spends a carried healing item from itemStats when health runs low, and may turn a
 * free actor from the pool into a random spawn. Actors are taken from the pool through
 * findFreeUnit, and both it and tick lock on this object.
 */
public class GameLevel {

    static final String waitText = "请稍候...";
    static final String tradeText = "交易中...";
    static final String mapSwitchText = "切换地图...";
    static final String inspectText = "查看物品...";
    static final String saveText = "保存进度...";
    static final String obtainLabel = "获得";
    static final String useLabel = "使用";
    static final String needLabel = "需要";
    static final String goldLabel = "现有金币:";
    static final String expLabel = "经验:";
    static final String levelLabel = "级别:";
    static final String hpLabel = " 生命:";
    static final String attackLabel = " 攻击:";
    static final String defenseLabel = " 防御:";
    static final String magicLabel = "魔法:";
    static final String magicAttackLabel = "魔法攻击:";
    static final String colonLabel = ":";
    static final String weaponLabel = "武器:";
    static final String armorLabel = "衣服:";
    static final String sidekickLabel = "忽伦:";
    static final String buyLabel = "买";
    static final String separator = ",";
    static final String soundOffLabel = "关闭声音";
    static final String helpLabel = "帮助说明";
    static final String aboutLabel = "关于";
    static final String creditsText = "发行：示例发行商\nwww.publisher.example\n客服电话：\n000-00000000\n客服E-mail：\nsupport@publisher.example\n内容提供：\n示例开发组\nwww.developer.example\n";
    static final String backLabel = "返回";
    static final String gameOverText = "游戏已结束,请返回";
    /**
     * Each entry is a block of newline-ended lines, and every line starts with a number and a
     * colon (-1, 0 or 99 in these entries) before its text.
     */
    static final String[] dialogueLines = {
            "99:\u6218\u80dc\u5b89\u591a\u7f57\u52d2\u65af\u540e\uff0c\u4e16\u754c\u5df2\u6062\u590d\u4e86\u5f80\u65e5\u7684\u5b89\u5b81\uff0c\u827e\u5766\u4e0e\u5ffd\u4f26\u4e5f\u56de\u5230\u4e86\u4e9a\u8299\u6751\u8fc7\u7740\u5e73\u9759\u7684\u751f\u6d3b\uff0c\u7136\u800c\u8fd9\u4e00\u5207\u5728\u4e9a\u8428\u57ce\u5df2\u5f00\u59cb\u6084\u6084\u5730\u6539\u53d8\u2026\u2026\n",
            "-1:\u4fee\u65af\u987f\uff1a\u90aa\u6076\u7b3c\u7f69\u4e86\u5929\u7a7a\uff0c\u4e9a\u8428\u57ce\u7684\u4eba\u6b63\u7ecf\u5386\u78e8\u96be\uff0c\u6211\u4eec\u5fc5\u987b\u62ef\u6551\u4ed6\u4eec\uff0c\u53bb\u5427\u2026\u2026\u52c7\u6562\u7684\u5b69\u5b50\u3002\u4f60\u4ece\u4e9a\u8299\u6751\u51fa\u53d1\u4e00\u76f4\u5230\u4e9a\u8428\u57ce\uff0c\u4f60\u8981\u627e\u5230\u6211\u4eec\u6240\u9700\u768426\u9897\u7b26\u77f3\u3002\n-1:\u6211\u7ed9\u4f60\u4e00\u7247\u5929\u4f7f\u4e4b\u7fbd\uff0c\u6218\u80dc\u9b54\u9b3c\u4e4b\u540e\uff0c\u4f60\u53ef\u4ee5\u7528\u5b83\u9a6c\u4e0a\u56de\u5230\u8fd9\u91cc\u3002\n0:\u6f2b\u6f2b\u957f\u8def\uff01\n-1:\u4f60\u53eb\u827e\u5766\u548c\u4f60\u540c\u884c\u5427\uff0c\u5979\u662f\u4e2a\u559c\u6b22\u5192\u9669\u7684\u59d1\u5a18\uff01\n0:\u6b7b\u4e2b\u5934\uff01\n-1:\u5b69\u5b50\uff0c\u795e\u4f1a\u4fdd\u4f51\u4f60\u4eec\u7684\uff01\n99:\u6309*\u952e\u53ef\u67e5\u770b\u7269\u54c1\uff08\u6216\u53d6\u6d88\u67e5\u770b\uff09\n",
            "-1:\u4f20\u8bf4\u4e2d\u7684\u7b26\u77f3\uff0c\u6709\u7684\u88ab\u4eba\u6361\u53bb\u4e86\uff0c\u6709\u7684\u88ab\u602a\u7269\u5403\u6389\u4e86\u3002\n",
            "-1:\u6211\u5bb6\u91cc\u6709\u4e2a\u75c5\u4eba\uff0c\u9700\u8981\u9c7c\u9aa8\u5316\u77f3\u6cbb\u75c5\uff0c\u5982\u679c\u4f60\u80fd\u5e2e\u6211\u627e\u6765\uff0c\u6211\u4f1a\u916c\u8c22\u4f60\u7684\u3002\n",
            "-1:\u8c22\u8c22\u3002\n",
            "-1:\u4f60\u770b\u5230\u6211\u5988\u5988\u4e86\u5417?\n0:\u6ca1\u6709\uff0c\u4f60\u8ddf\u6211\u8d70\u5427\uff0c\u8fd9\u513f\u5f88\u5371\u9669\u3002\n-1:\u4e0d\uff0c\u6211\u8981\u5988\u5988\u6765\u63a5\u6211\uff0c\u4f60\u628a\u8fd9\u4e2a\u718a\u7ed9\u5979\u5979\u5c31\u4f1a\u6765\u3002\n",
            "0:\u8bf7\u95ee\u4e9a\u8428\u57ce\u600e\u4e48\u8d70\uff1f\n-1:\u4f60\u53bb\u95ee\u95ee\u6751\u957f\u5427\u2026\u2026\n",
            "0:\u8bf7\u95ee\u4f60\u662f\u6751\u957f\u5417?\n-1:\u662f\u7684\uff0c\u6211\u53eb\u6308\u65af\uff0c\u73b0\u5728\u6751\u5916\u65f6\u5e38\u6709\u91ce\u517d\u51fa\u6ca1\uff0c\u6751\u91cc\u5df2\u7ecf\u6709\u597d\u51e0\u4e2a\u4eba\u88ab\u54ac\u4f24\u4e86\uff0c\u5916\u5730\u4eba\u8981\u5c0f\u5fc3\u70b9\u3002\n0:\u6751\u957f\uff0c\u9700\u8981\u6211\u5e2e\u5fd9\u7684\u5417?\u6211\u8fd9\u91cc\u6709\u4e9b\u836f\u3002\n-1:\u6308\u65af\uff1a\u5b69\u5b50\uff0c\u666e\u901a\u836f\u7269\u8d77\u4e0d\u4e86\u4f5c\u7528\uff0c\u5fc5\u987b\u8981\u9e7f\u72fc\u89d2\u624d\u80fd\u6cbb\u597d\uff01\n0:\u662f\u5417\u3002\u54ea\u91cc\u80fd\u627e\u5230\u9e7f\u72fc\u89d2?\n-1:\u6751\u5b50\u4e1c\u9762\u7684\u68ee\u6797\u91cc\u6709\u53ea\u9e7f\u72fc\u738b\uff0c\u5b83\u51f6\u731b\u65e0\u6bd4\u2026\u2026\n0:\u90a3\u6211\u53bb\u53d6\u5427\u3002\n-1:\u6308\u65af:\u4e0d\u884c\uff0c\u5b69\u5b50\uff0c\u2026\u2026\u4f60\u4e0d\u80fd\u53bb\u5192\u9669\u3002\n0:\u8bf7\u76f8\u4fe1\u6211\uff0c\u6211\u4e00\u5b9a\u4f1a\u56de\u6765\u7684\u2026\u2026\u5e26\u56de\u9e7f\u72fc\u89d2\n-1:\u6308\u65af\uff1a\u6211\u76f8\u4fe1\u4f60\uff0c\u4ece\u6751\u4e1c\u53ef\u4ee5\u5230\u68ee\u6797\uff0c\u4e0d\u8fc7\u68ee\u6797\u5df2\u662f\u9e7f\u72fc\u7684\u5929\u4e0b\uff0c\u4f60\u5f97\u5f53\u5fc3\uff01\u6211\u8fd9\u91cc\u6709\u4ef6\u718a\u76ae\u8863\u4f60\u62ff\u53bb\uff0c\u4f1a\u5bf9\u4f60\u6709\u4e9b\u5e2e\u52a9\u7684\u3002\n",
            "-1:\u6308\u65af\uff1a\u627e\u56de\u9e7f\u72fc\u89d2\u4e86\u5417?\n",
            "0:\u8fd9\u91cc\u597d\u5b89\u9759\n",
            "0:\u4e00\u5b9a\u5c31\u662f\u9e7f\u72fc\u738b\u7684\u8001\u5de2\u2026\u2026\n",
            "-1:\u6308\u65af\uff1a\u5662\uff01\u4f60\u662f\u4e00\u4e2a\u52c7\u6562\u7684\u6218\u58eb\uff0c\u611f\u8c22\u4f60\u4e3a\u6211\u4eec\u6240\u505a\u7684\u8fd9\u4e00\u5207\u3002\n0:\u6751\u957f\uff0c\u60a8\u4e0d\u7528\u5ba2\u6c14\u3002\u8bf7\u6559\u60a8\u4ef6\u4e8b\n-1:\u6308\u65af\uff1a\u5662\uff01\u2026\u2026\u6211\u4f1a\u5c3d\u529b\u5730\u5e2e\u52a9\u4f60\u3002\n0:\u53bb\u4e9a\u8428\u57ce\u8fdc\u5417?\n-1:\u6308\u65af\uff1a\u5728\u6751\u5e84\u5317\u9762\u662f\u51b0\u7011\u6d1e\u7a74\uff0c\u7a7f\u8fc7\u5c31\u53ef\u4ee5\u770b\u5230\u4e9a\u8428\u57ce\u4e86\u3002\n0:\u592a\u611f\u8c22\u60a8\u4e86\uff0c\u6751\u957f\u3002\n-1:\u6308\u65af\uff1a\u8def\u4e0a\u5c0f\u5fc3\n",
            "-1:\u6211\u6361\u4e86\u628a\u8f89\u91d1\u5251\uff0c\u4e5f\u6ca1\u4ec0\u4e48\u7528\uff0c\u7ed9\u4f60\u5427\u3002\n0:\u8c22\u8c22\u4f60\n",
            "-1:\u79bb\u6211\u8fdc\u70b9\uff0c\u597d\u591a\u9753\u59b9\u90fd\u5d07\u62dc\u4f60\u8fd9\u6837\u7684\u82f1\u96c4\uff0c\u8fde\u770b\u90fd\u4e0d\u770b\u6211\u4e00\u773c\uff01\n0:\u8fd9\u53ef\u4e0d\u662f\u6211\u7684\u9519\u3002\n",
            "0:\u8bf7\u95ee\u6d77\u6f6e\u4e4b\u6bbf\u600e\u4e48\u8d70?\n-1:\u4f60\u4e5f\u8981\u53bb\u5417\uff1f\u524d\u5929\u6709\u4e2a\u5973\u5b69\u5b50\u4e5f\u53bb\u4e86\u90a3\u91cc\uff0c\u4f60\u53eb\u5ffd\u4f26\u5417\uff0c\u4ed6\u53eb\u4f60\u53bb\u57ce\u91cc\u627e\u4ed6\u3002\n0:\u827e\u5766\uff1f\n-1:\u7531\u4e8e\u57ce\u4e3b\u5e93\u91cc\u897f\u592b\u4e0d\u987e\u767e\u59d3\u7684\u53cd\u5bf9\uff0c\u7528\u5492\u6587\u62db\u5524\u51fa\u5b89\u591a\u7f57\u52d2\u65af\uff0c\u5b89\u591a\u7f57\u52d2\u65af\u5374\u72c2\u6027\u5927\u53d1\uff0c\u4e0d\u4f46\u5c06\u5e93\u91cc\u897f\u592b\u6740\u6b7b\uff0c\u8fd8\u5c06\u4e9a\u8428\u57ce\u5360\u4e3a\u5df1\u6709\uff0c\u73b0\u5728\u6240\u6709\u7684\u4eba\u90fd\u9003\u8d70\u4e86\u2026\u2026\u4f60\u8fd8\u662f\u4e0d\u8981\u53bb\u5427\n0:\u6211\u4e00\u5b9a\u8981\u53bb\n-1:\u90a3\u4f60\u5411\u5317\u8d70\u7a7f\u8fc7\u7279\u62c9\u5c14\u6bbf\u5c31\u5230\u6d77\u6f6e\u4e4b\u6bbf\u4e86\u3002\u4e0d\u53ef\u601d\u8bae\u2026\u2026\n",
            "-1:\u4f60\u627e\u5230\u4e86\u9c7c\u9aa8\u5316\u77f3\u5417?\n",
            "99:\u5b89\u591a\u7f57\u52d2\u65af\uff1a\u4f60\u7adf\u6562\u95ef\u8fdb\u6211\u7684\u57ce\u5821?\n0:\u4f60\u8fd9\u4e2a\u90aa\u6076\u7684\u5996\u602a\uff0c\u6b8b\u5bb3\u65e0\u8f9c\uff01\u4eca\u5929\u6211\u8981\u6740\u4e86\u4f60\u2026\u2026\n99:\u5b89\u591a\u7f57\u52d2\u65af\uff1a\u4ea4\u51fa\u4f60\u8eab\u4e0a\u7684\u7b26\u77f3\u6211\u53ef\u4ee5\u9976\u4f60\u4e0d\u6b7b\uff0c\u6211\u5c31\u53ef\u4ee5\u63a7\u5236\u6574\u4e2a\u4e16\u754c\u4e86\uff0c\u8981\u4e0d\u5c31\u50cf\u4f60\u7684\u90a3\u4f4d\u9f99\u867e\u670b\u53cb\uff0c\u6210\u4e3a\u6211\u7684\u7f8e\u9910\u2026\n0:\u4f60\u5403\u4e86\u5c0f\u9f99\u867e\uff01\u4f60\u8fd9\u4e2a\u8be5\u6b7b\u7684\u9b54\u9b3c\uff0c\u8fd9\u4e9b\u7b26\u77f3\u5c06\u4f1a\u88c5\u9970\u4f60\u7684\u68fa\u6750\uff01\n-1:\u627e\u6b7b\u2014\u2014\n",
            "99:\u554a\u2014\u2014\n0:\u4e0b\u5730\u72f1\u5427\uff01\n99:\u5b89\u591a\u7f57\u52d2\u65af\uff1a\u4e3a\u4ec0\u4e48\u5931\u8d25\u7684\u4f1a\u662f\u6211\uff0c\u7b49\u7740\u5427\u2026\u2026\u6211\u8fd8\u4f1a\u518d\u56de\u6765\u7684\u2026\u2026\u6211\u8fd8\u4f1a\u56de\u6765\uff01\u545c\u2014\u2014\n",
            "0:\u8fd9\u91cc\u662f\u5168\u90e8\u768426\u5757\u7b26\u77f3\u3002\n-1:\u4fee\u65af\u987f\uff1a\u4f60\u548c\u827e\u5766\u51fb\u8d25\u4e86\u5b89\u591a\u7f57\u52d2\u65af\uff0c\u4f60\u4eec\u662f\u8fd9\u4e2a\u4e16\u754c\u7684\u82f1\u96c4\u3002\n99:\u6751\u957f\u4fee\u65af\u987f\u7528\u90a326\u5757\u7b26\u77f3\u5c06\u5b89\u591a\u7f57\u52d2\u65af\u5c01\u4f4f\uff0c\u4e16\u754c\u7ec8\u4e8e\u53c8\u6062\u590d\u5f80\u65e5\u7684\u548c\u5e73\u4e0e\u5b89\u5b81\uff0c\u5ffd\u4f26\u548c\u827e\u5766\u7fb8\u5f97\u4e86\u4eba\u4eec\u7684\u62e5\u6234\uff0c\u8fd9\u4e2a\u6545\u4e8b\u4e5f\u544a\u4e00\u6bb5\u843d\u3002(\u5b8c)\n",
            "-1:\u4f60\u627e\u5230\u4e86\u90a326\u9897\u7b26\u77f3\u5417?\n",
            "-1:\u6211\u8fd9\u513f\u6709\u7cbe\u7075\u77f3\uff0c\u4f46\u4f60\u5f97\u7ed9\u62115\u4e2a\u66fc\u9640\u7f57\u6839\u3002\n0:\u54ea\u513f\u6709\uff1f\n-1:\u57ce\u5357\u7684\u6d77\u6d1e\u91cc\u6709\u3002\n",
            "-1:\u827e\u5766\uff1a\u4fee\u65af\u987f\u53eb\u6211\u4eec\u53bb\u4e9a\u8428\u57ce\uff0c\u4f60\u77e5\u9053\u4e86\u5417\uff1f\u4f60\u5148\u5230\u62ff\u6851\u6751\u5427\uff0c\u6211\u5e26\u4e0a\u8d1d\u4e01\u968f\u540e\u5c31\u5230\u3002\n0:\u597d\u7684\uff0c\u5c0f\u599e\uff0c\u4f60\u53ef\u5f97\u5c0f\u5fc3\u70b9\uff0c\u522b\u8ba9\u6211\u5728\u62ff\u6851\u6751\u89c1\u5230\u4f60\u4e00\u526f\u53ef\u601c\u76f8\uff01\n-1:\u827e\u5766\uff1a\u53bb\uff0c\u6211\u624d\u4e0d\u4f1a\u5462\uff01\u4f60\u770b\u7740\u6211\u5e72\u561b\uff1f\n0:\u4f60\u662f\u5927\u7f8e\u5973\uff0c\u4e0d\u770b\u591a\u53ef\u60dc\u3002\u4e0b\u6b21\u770b\u89c1\u4e00\u5b9a\u82b1\u5bb9\u5931\u8272\uff0c\u4f60\u4e0d\u77e5\u9053\u6751\u5916\u7684\u91ce\u72d7\u597d\u591a\uff01\n-1:\u827e\u5766\uff1a\u8d70\u5f00\uff0c\u6211\u5148\u53bb\u627e\u8d1d\u4e01\u4e86\u3002\n99:\u6309 0 \u952e\u8fdb\u884c\u9b54\u6cd5\u653b\u51fb\n",
            "-1:\u4f60\u80fd\u544a\u8bc9\u6211\u513f\u5b50\u7684\u4e0b\u843d\u5417\uff1f\u6211\u613f\u610f\u628a\u70bd\u7130\u5251\u7ed9\u4f60\u3002\n",
            "-1:\u5988\u5988\u53eb\u6211\u5411\u4f60\u5b66\u4e60\uff0c\u505a\u4e2a\u52c7\u6562\u7684\u7537\u4eba\n",
            "-1:\u4f60\u8981\u53bb\u6740\u6389\u90a3\u4e9b\u602a\u7269\u5417?\u6211\u8fd9\u628a\u8000\u94f6\u5251\u7ed9\u4f60\u5427\u3002\n99:\u6309#\u952e\u53ef\u4ee5\u88c5\u5907\u6b66\u5668\u6216\u8865\u5145\u751f\u547d\n",
            "-1:\u4f60\u88c5\u5907\u597d\u4e86\u5417?\n",
            "-1:\u2026\u2026\n",
            "-1:\u827e\u5766\uff1a\u5c0f\u9f99\u867e\u8d1d\u4e01\u88ab\u654c\u4eba\u63b3\u53bb\u4e86\u2026\u2026\n99:\u827e\u5766\u8bf4\u7740\u54ed\u4e86\u8d77\u6765\n0:\u4ed6\u8fd9\u4e48\u5c0f\uff0c\u5f53\u83dc\u4e5f\u61d2\u5f97\u5403\u5b83\u3002\n-1:\u827e\u5766\uff1a\u8fd9\u65f6\u5019\u4f60\u8fd8\u7b11\uff0c\u4ed6\u662f\u8ddf\u6211\u4e00\u8d77\u4e22\u7684\uff0c\u6211\u2026\u2026\n0:\u522b\u7740\u6025\uff0c\u4e00\u5b9a\u80fd\u6551\u56de\u5b83\u7684\uff0c\u6211\u8fd8\u6709\u4e8b\uff0c\u4f60\u5148\u5230\u4e9a\u8428\u57ce\u7b49\u6211\u3002\n-1:\u827e\u5766\uff1a\u5514\n",
            "-1:\u827e\u5766\uff1a\u6211\u627e\u5230\u4e86\u5173\u62bc\u8d1d\u4e01\u7684\u5730\u65b9\u2026\u2026\n0:\u5f88\u597d\uff0c\u4f60\u7559\u5728\u8fd9\u513f\uff0c\u6211\u53bb\u6311\u6218\u5927\u9b54\u5934\u3002\n-1:\u827e\u5766:\u6211\u4e5f\u8981\u53bb\n0:\u2026\u2026\u4f60\u4e0d\u53bb\u6551\u8d1d\u4e01\u5417\uff1f\u8981\u662f\u53bb\u665a\u4e86\uff0c\u4ed6\u53ef\u5c31\u6210\u6cb9\u70b8\u9f99\u867e\u4e86\uff01\n99:\u827e\u5766\u6c14\u5f97\u6ee1\u8138\u901a\u7ea2\uff0c\u60bb\u60bb\u7684\u79bb\u5f00\u3002\n",
    };

    static final String[] storyTexts = {
            "\u5728\u6218\u80dc\u5b89\u591a\u7f57\u52d2\u65af\u4e09\u5e74\u540e,\u4e16\u754c\u5df2\u6062\u590d\u4e86\u5b89\u5b81,\u827e\u5766\u4e0e\u5ffd\u4f26\u4e5f\u56de\u5230\u4e86\u4e9a\u8299\u6751\u8fc7\u7740\u5e73\u9759\u7684\u751f\u6d3b,\u7136\u800c\u5728\u4e9a\u8428\u57ce\u5df2\u6084\u6084\u5730\u5f00\u59cb\u6539\u53d8\u2026\u2026",
            "\u6e38\u620f\u4e3a\u5373\u65f6\u6218\u6597\u6a21\u5f0f,\u73a9\u5bb6\u53ef\u4ee5\u65a9\u6740\u602a\u7269\u83b7\u5f97\u7ecf\u9a8c\u503c\u800c\u5347\u7ea7,\u653b\u51fb\u529b\u4f1a\u968f\u7740\u7ea7\u522b\u800c\u589e\u957f.\u653b\u51fb\u65b9\u5f0f\u6709\u7269\u7406\u653b\u51fb\u4e0e\u9b54\u6cd5\u653b\u51fb\u4e24\u79cd.\u73a9\u5bb6\u7684\u751f\u547d\u503c\u4e3a0\u5373\u4e3a\u6b7b\u4ea1,\u73a9\u5bb6\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u5219\u83b7\u80dc.",
            "\u65b9\u5411\u952e\u4e0a\uff1a\u4e0a\n\u65b9\u5411\u952e\u4e0b\uff1a\u4e0b\n\u65b9\u5411\u952e\u5de6\uff1a\u5de6\n\u65b9\u5411\u952e\u53f3\uff1a\u53f3\n\u786e\u8ba4\u952e\uff1a\u666e\u901a\u653b\u51fb/\u786e\u5b9a\n\u53f3\u4fa7\u8f6f\u952e\uff1a\uff08\u6e38\u620f\u4e2d\uff09\u4fdd\u5b58/\u8fd4\u56de\n\u5de6\u4fa7\u8f6f\u952e\uff1a\u8fd4\u56de\u7cfb\u7edf\u83dc\u5355\n\u6570\u5b57\u952e0\uff1a\u9b54\u6cd5\u653b\u51fb\n#\u952e\uff1a\u88c5\u5907\u7269\u54c1\n*\u952e\uff1a\u5bdf\u770b\u7269\u54c1\n",
    };

    /**
     * Indexed by stage.levelId; loadLevel passes the entry to mainUnit.showMessage whenever an
     * area loads. Indices 4, 8, 9 and 12 hold null, so loading those areas passes null.
     */
    static final String[] areaNames = {
            "亚芙村",
            "冻原森林",
            "拿桑村",
            "巴比伦森林一",
            null,
            "巴比伦森林二",
            "冰瀑洞穴",
            "海洞",
            null,
            null,
            "亚萨城",
            "特拉尔殿",
            null,
            "海潮之殿",
    };

    static final String[] menuItems = {
            "新游戏",
            "继续游戏",
            "调出进度",
            "设置",
            "帮助说明",
            "关于",
            "退出",
    };

    /**
     * These three sprites are static and loadLevel builds each one only while it is still null, so
     * unlike sprites they survive unloadLevel and are shared by every later level load.
     */
    static TileSprite dSprite;
    static TileSprite armSprite;
    static TileSprite stateSprite;
    final static String[] helpTopics = {
        "游戏简介","使用规则","操作方法",
    };

    final static String unitSuffix = "个";

    final static String levelTooLowText = "级别太低，不能装备";
    final static String pausedText = "暂停中,任意键继续";

    static final String sellLabel = "卖";
    static final String soundOnLabel = "开启声音";
    static final String okLabel = "确定";
    /**
     * Built in the constructor, so each GameLevel has its own copy. loadLevel uses [0] as the area
     * id, [1] as the actor kind and [2] and [3] as the placeAt arguments, and hands the whole row
     * to Actor.bindQuests.
     */
    byte[][] eventTable;
    /**
     * Level-1 values read by statForLevel, indexed like playerStats. [5] is not a starting value
     * but the per-level part of the experience threshold, 100 times the level. playerStats starts
     * with these same numbers except [5], which starts at 0.
     */
    static final int[] statBases = { 15, 30, 10, 100, 60, 100, -1, -1, 1, 8, 15 } ;

    /**
     * Row i names and describes item i and lines up with row i of itemStats; tick uses [i][0] in
     * the message shown when item i heals.
     */
    static final String[][] itemInfo = {
        { "天使之羽", "可以瞬时返回的灵符" },
        { "鱼骨化石", "久远的鱼骨上等药材" },
        { "水晶花", "森林里美丽的花" },
        { "珊瑚果", "珊瑚活体制成" },
        { "伤药", "药草研磨而成" },
        { "白珍珠", "美丽的珍珠" },
        { "紫珍珠", "魔法珍珠" },
        { "鹿狼角", "磨成粉末可作药剂" },
        { "耀银剑", "硬而轻便(1级)" },
        { "辉金剑", "辉金锻造(2级)" },
        { "冰晶剑", "冰晶铁石炼成(4级)" },
        { "夫雷剑", "日神之剑(7级)" },
        { "炽焰剑", "剑身飞火的重剑(12级)" },
        { "海龙袍", "普通的装束(1级)" },
        { "熊皮衣", "厚皮战衣(2级)" },
        { "百鬼服", "强力护甲(5级)" },
        { "极光甲", "古代法老用的战甲(10级)" },
        { "符石", "圣城流散的共26个宝石" },
        { "金币", "不可少的东西" },
        { "曼陀罗根", "降魔草" },
        { "精灵石", "北荒遗迹之石" },
        { "玩具熊", "挂在包上挺好看" },
    };

    /**
     * Built in the constructor. loadLevel reads [0] as the area id, [1] as the kind and [2] and
     * [3] as the placeAt arguments, and passes the whole row to bindQuests. The rows live as long
     * as this GameLevel.
     */
    byte[][] spawnTable;

    // per area: [1] and [2] are the kinds spawned at random, [3] the item they may carry, [4] how many may carry it
    byte[][] areaTable = {
            { 0,  8,    -1,  1,  1 },
            { 1,  9,    8,   17, 4 },
            { 2,  -1,   -1,  -1, -1 },
            { 3,  10,   8,   17, 5 },
            { 4,  -1,   -1,  -1, -1 },
            { 5,  -1,   -1,  -1, -1 },
            { 6,  10,   8,   17, 5 },
            { 7,  10,   8,   19, 127 },
            { 8,  -1,   -1,  -1, -1 },
            { 9,  -1,   -1,  -1, -1 },
            { 10, -1,   -1,  -1, -1 },
            { 11, 13,   -1,  17, 4 },
            { 12, -1,   -1,  -1, -1 },
            { 13, -1,   -1,  -1, -1 },
    };

    byte[][] mapTable = {
            { 0, 0, 8, 15, 0 },
            { 3, 9, 58, 8, 0 },
            { 5, 10, 8, 1, 0 },
            { 13, 16, 18, 14, 0 },
    };

    /**
     * [0] is the area id and [2] and [3] the placeAt arguments. [4] is a done flag: while it is 0
     * loadLevel still places the actor, and loadLevel sets it to 1 once a higher area id is
     * loaded.
     */
    byte[][] featureTable = {
            { 0, 21, 17, 15, 0 },
            { 2, 27, 3, 15, 0 },
            { 11, 28, 2, 2, 0 },
    };

    // column 2 is the healing amount, column 6 the number carried
    short[][] itemStats = {
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 80, 40, 40, 0, 0, 0, 5 },
            { 150, 75, 80, 0, 0, 0, 2 },
            { 250, 125, 150, 0, 0, 0, 0 },
            { 100, 50, 0, 50, 0, 0, 0 },
            { 200, 100, 0, 120, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 600, 300, 0, 0, 5, 0, 0 },
            { 1800, 900, 0, 0, 10, 0, 0 },
            { 3500, 1750, 0, 0, 15, 0, 0 },
            { 6000, 3000, 0, 0, 25, 0, 0 },
            { 12000, 6000, 0, 0, 40, 0, 0 },
            { 500, 200, 0, 0, 0, 5, 0 },
            { 2000, 1000, 0, 0, 0, 10, 0 },
            { 4000, 2000, 0, 0, 0, 20, 0 },
            { 8000, 5000, 0, 0, 0, 35, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0 }
    };

    /**
     * Static, one slot per spriteSizes row. loadLevel fills only the kinds the current area can
     * need and leaves the other slots null, and unloadLevel drops the whole array.
     */
    static TileSprite[] sprites;
    /**
     * Counts random spawns made by tick since the last loadLevel; tick stops spawning once it
     * reaches 15. loadLevel starts it at 4 in area 0, so that area gets at most 11.
     */
    byte activeSpawns = 0;
    /**
     * Counts kind-7 spawns since the last load. tick allows one only while the count is 3 or less,
     * so at most four are made per load.
     */
    byte summonCount = 0;
    /**
     * Its levelId selects the row of every per-area table here, and its mapCols, mapRows and
     * canEnter bound where tick may spawn.
     */
    GameCanvas stage;
    /**
     * Indexed by actor kind, which is also the number in the "/s-<kind>.png" file name. [0] and
     * [1] are the frame width and height passed to TileSprite.
     */
    static final byte[][] spriteSizes = {
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 14, 24, 7, 22 },
            { 16, 17, 8, 14 },
            { 20, 16, 10, 14 },
            { 20, 16, 10, 14 },
            { 24, 18, 12, 16 },
            { 42, 28, 21, 25 },
            { 20, 24, 7, 22 },
            { 20, 24, 7, 22 },
            { 40, 32, 20, 25 },
    };
    static final byte KIND_3A = 3;
    static final byte KIND_NEG1 = -1;

    static final byte[][] exitTable = {
        { 0, 2, 49, 22, 1, 3, 1, 1, 43, 17, 1 },
        { 1, 4, 0, 42, 1, 3, 0, 48, 22, -1, -1 },
        { 1, 1, 21, 0, 2, 1, 2, 9, 38, 17, 5 },
        { 2, 3, 9, 39, 2, 1, 1, 21, 1, -1, -1 },
        { 2, 4, 0, 13, 1, 1, 3, 58, 8, -1, -1 },
        { 3, 2, 59, 8, 2, 2, 2, 1, 13, -1, -1 },
        { 3, 3, 5, 59, 1, 1, 5, 8, 1, 17, 10 },
        { 5, 1, 8, 0, 1, 1, 3, 5, 58, -1, -1 },
        { 5, 2, 19, 20, 1, 1, 2, 1, 28, 7, 1 },
        { 2, 4, 0, 28, 1, 1, 5, 18, 20, 7, 1 },
        { 2, 1, 31, 1, 1, 1, 6, 8, 77, 17, 11 },
        { 6, 3, 8, 78, 2, 1, 2, 31, 2, -1, -1 },
        { 6, 2, 38, 6, 1, 2, 10, 1, 20, 17, 16 },
        { 10, 4, 0, 20, 1, 2, 6, 37, 6, -1, -1 },
        { 10, 1, 12, 0, 2, 1, 11, 29, 38, 20, 1 },
        { 11, 3, 29, 39, 2, 1, 10, 12, 1, -1, -1 },
        { 10, 3, 18, 29, 2, 1, 7, 17, 2, -1, -1 },
        { 7, 1, 17, 1, 2, 1, 10, 18, 28, -1, -1 },
        { 11, 4, 1, 6, 1, 2, 13, 18, 14, 17, 20 },
        { 13, 2, 19, 14, 1, 2, 11, 2, 6, -1, -1 },
    };

    public static final byte KIND_7 = 7;

    static final byte KIND_4 = 4;
    static final byte KIND_1 = 1;
    public static final byte KIND_6 = 6;

    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_5 = 5;
    public static final byte KIND_4B = 4;
    static final byte KIND_2 = 2;
    static final byte KIND_3 = 3;
    public static final byte KIND_1B = 1;
    static final byte KIND_PLAYER = 0;
    public static final byte KIND_2B = 2;
    public static final byte KIND_3B = 3;
    public static final byte KIND_0B = 0;

    /**
     * The actor the player controls. loadLevel claims it first, and since findFreeUnit scans from
     * the end of a fresh pool it is always units[29].
     */
    Actor mainUnit;
    /**
     * Pool of 30 actors rebuilt by every loadLevel; an actor counts as free while its visible flag
     * is false.
     */
    Actor[] units;
    /**
     * [0] to [2] are recomputed by tick from the level, with equipment bonuses added to [0] and
     * [2]. [3] is capped at statForLevel(3) and raised by healing items, [4] regenerates up to
     * statForLevel(4), [5] is experience, [6] and [7] hold itemStats rows or -1, [8] is the level
     * and [9] and [10] the start position.
     */
    int[] playerStats;
    /**
     * How many more random spawns may carry the area's item; loadLevel sets it from areaTable
     * column 4. tick only hands the item out while it is above 0, so -1 means no such drops, while
     * area 7 starts at 127.
     */
    byte areaItemsLeft = 0;
    /**
     * Counts calls to tick; only every fifth call runs the level-up, equipment and regeneration
     * step.
     */
    int tickCounter = 0;

    static final byte KIND_18 = 18;
    static final byte KIND_17 = 17;
    static final byte KIND_15 = 15;
    static final byte KIND_5B = 5;
    static final byte KIND_6B = 6;
    static final byte KIND_4C = 4;
    static final byte KIND_3D = 3;
    static final byte KIND_2C = 2;

    static final byte KIND_1C = 1;
    static final byte KIND_0C = 0;

    /**
     * Builds the mutable player and quest tables per instance, so a new GameLevel starts from
     * fresh values. The canvas is kept as stage and read for the area id, map size and canEnter.
     */
    public GameLevel(final GameCanvas canvas) {
        // Matches statBases except [5], so a new game starts at level 1 with zero experience and
        // -1 in both item slots.
        playerStats = new int[] { 15, 30, 10, 100, 60, 0, -1, -1, 1, 8, 15 };
        eventTable = new byte[][] {
                { 0, 3, 14, 29, 2 },
                { 0, 3, 37, 22, 26 },
                { 0, 4, 20, 12, 26 },
                { 0, 2, 16, 19, -1 },
                { 0, 4, 2, 26, 26 },
                { 0, 5, 3, 29, 23 },
                { 2, 2, 17, 15, -1 },
                { 2, 3, 14, 28, 26 },
                { 2, 4, 9, 33, 6 },
                { 2, 3, 14, 15, 13 },
                { 2, 5, 19, 13, 26 },
                { 2, 6, 20, 13, -1 },
                { 2, 5, 7, 8, 26 },
                { 5, 11, 10, 11, -1 },
                { 10, 2, 18, 11, -1 },
                { 10, 3, 9, 23, 14 },
                { 13, 14, 9, 14, -1 },
        };
        spawnTable = new byte[][] {
            { 0, 6, 11, 15, 1, 19, 18, 0, -1, -1, 17, 26, 0 },
            { 0, 3, 22, 12, 3, 15, 4, -1, 17, -1, 1, 1, 0 },
            { 0, 3, 28, 5, 24, 25, 25, 8, 13, -1, 0, 0, 0 },
            { 2, 6, 17, 30, 7, 8, 11, 14, 17, -1, 7, 1, 0 },
            { 2, 3, 32, 19, 12, 25, 25, 9, 4, -1, 0, 0, 0 },
            { 3, 5, 0, 15, 26, 5, 4, -1, 21, -1, 0, 0, 0 },
            { 10, 4, 29, 19, 22, 22, 4, -1, 12, -1, 21, 1, 0 },
            { 10, 3, 25, 0, 20, 20, 4, -1, 20, -1, 19, 5, 0 },
        };
        stage = canvas;
    }

    /**
     * Returns the level-scaled value of stat 0 to 5, with playerStats[8] as the level, and -1 for
     * any other index. Stats 0 to 4 are their base plus a fixed step for each level above 1: at
     * level 3, stat 0 is 15 + 2×6 = 27 and stat 3 is 100 + 2×20 = 140.
     */
    public final int statForLevel(int statIndex) {
        int level = playerStats[8];
        int result = -1;
        switch (statIndex) {
            case 0:
                result = statBases[0] + (level - 1) * 6;
                break;
            case 1:
                result = statBases[1] + (level - 1) * 10;
                break;
            case 2:
                result = statBases[2] + (level - 1) * 3;
                break;
            case 3:
                result = statBases[3] + (level - 1) * 20;
                break;
            case 4:
                result = statBases[4] + (level - 1) * 15;
                break;
            case 5: {
                    // experience needed to reach the next level
                    int exp = 0;
                    // The loop adds level×60 once for each level below the current one, giving
                    // (level − 1) × level × 60. Adding 100 × level yields 100 at level 1, 320 at
                    // level 2 and 660 at level 3. tick never subtracts experience, so these
                    // thresholds are totals.
                    for (int step = 1; step < level; step++) {
                        exp += level * 60;
                    }
                    result = exp + statBases[5] * level;
                }
                break;
        }
        return result;
    }

    /**
     * Scans from the last slot down and returns the first actor that is not visible, or null when
     * all are visible. It does not claim the actor; the caller must set visible to true, or the
     * next call returns the same actor.
     */
    public final synchronized Actor findFreeUnit() {
        for (int i = units.length - 1; i >= 0; i--) {
            if (units[i] != null && units[i].visible == false) {
                return units[i];
            }
        }
        return null;
    }

    /**
     * Rebuilds sprites and a fresh pool of 30 actors for stage.levelId. It then places the main
     * unit, then event, spawn and feature actors in that order, so if the pool runs out the later
     * tables lose their actors first.
     */
    public void loadLevel() {
        summonCount = 0;
        activeSpawns = 0;
        // Area 0 starts the spawn count at 4, leaving room for only 11 random spawns there instead
        // of 15.
        if (stage.levelId == 0) {
            activeSpawns = 4;
        }
        sprites = new TileSprite[spriteSizes.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
            // Kinds 0 to 7 are always loaded, plus the area's two random kinds from areaTable
            // columns 1 and 2; in area 1 that is kinds 0 to 7, then 8 and 9. A -1 in those columns
            // matches no index.
            if (areaTable[stage.levelId][1] == i || areaTable[stage.levelId][2] == i || i <= 7) {
                sprites[i] = new TileSprite("/s-" + i + ".png", spriteSizes[i][0], spriteSizes[i][1]);
            }
        }
        if (dSprite == null) {
            dSprite = new TileSprite("/d.png");
        }
        if (stateSprite == null) {
            stateSprite = new TileSprite("/state.png");
        }
        if (armSprite == null) {
            armSprite = new TileSprite("/arm.png", 8, 8);
        }
        // Every load throws away the previous pool, so no actor carries over from the last area;
        // each new actor starts hidden and is therefore free.
        units = new Actor[30];
        for (int i = 0; i < units.length; i++) {
            units[i] = new Actor(stage, this);
            units[i].visible = false;
        }
        // On a fresh pool every actor is hidden, so this first lookup finds one. The player then
        // enters at the position held in playerStats[9] and [10].
        mainUnit = findFreeUnit();
        if (mainUnit != null) {
            mainUnit.setKind(KIND_PLAYER, sprites[KIND_PLAYER]);
            mainUnit.placeAt(playerStats[9], playerStats[10]);
            mainUnit.visible = true;
        } else {
            stage.state = GameCanvas.STATE_ENDED;
        }
        mainUnit.showMessage(areaNames[stage.levelId]);
        for (int i = 0; i < eventTable.length; i++) {
            if (eventTable[i][0] == stage.levelId) {
                Actor actor = findFreeUnit();
                if (actor != null) {
                    // Kinds 11 and 14 lie outside the always-loaded range 0 to 7, so their sprites
                    // are built here, whenever an event row for this area names them, before
                    // setKind reads the slot.
                    if (eventTable[i][1] == 11) {
                        sprites[11] = new TileSprite("/s-11.png", spriteSizes[11][0], spriteSizes[11][1]);
                    } else if (eventTable[i][1] == 14) {
                        sprites[14] = new TileSprite("/s-14.png", spriteSizes[14][0], spriteSizes[14][1]);
                    }
                    actor.setKind(eventTable[i][1], sprites[eventTable[i][1]]);
                    actor.placeAt(eventTable[i][2], eventTable[i][3]);
                    actor.bindQuests(eventTable, i);
                    actor.visible = true;
                    // A kind-11 actor stays only while fewer than 11 of item 17 and none of item 7
                    // are carried, and then carries 2 of item 7. Otherwise it is hidden again,
                    // which hands it back to the pool for the following rows.
                    if (actor.kind == 11) {
                        if (itemStats[17][6] < 11 && itemStats[7][6] < 1) {
                            actor.itemAmount = 2;
                            actor.itemSlot = 7;
                        } else {
                            actor.visible = false;
                        }
                    } else if (actor.kind == 14) {
                        if (itemStats[17][6] < 26) {
                            actor.itemAmount = 6;
                            actor.itemSlot = 17;
                        } else {
                            actor.visible = false;
                        }
                    }
                }
            }
        }
        // Spawn rows match on area id alone and have no done flag here, so their actors are placed
        // again on every load of that area.
        for (int i = 0; i < spawnTable.length; i++) {
            if (spawnTable[i][0] == stage.levelId) {
                Actor actor = findFreeUnit();
                if (actor != null) {
                    actor.setKind(spawnTable[i][1], sprites[spawnTable[i][1]]);
                    actor.placeAt(spawnTable[i][2], spawnTable[i][3]);
                    actor.bindQuests(spawnTable, i);
                    actor.visible = true;
                }
            }
        }
        for (int i = 0; i < featureTable.length; i++) {
            // A feature is placed only for the current area while its flag is 0. The flag is set
            // after this check and only for lower area ids: entering area 11 marks the rows for
            // areas 0 and 2, so returning to those areas skips them. Every feature uses kind 1.
            if (featureTable[i][0] == stage.levelId && featureTable[i][4] == 0) {
                Actor actor = findFreeUnit();
                if (actor != null) {
                    actor.setKind((byte) 1, sprites[1]);
                    actor.placeAt(featureTable[i][2], featureTable[i][3]);
                    actor.bindQuests(featureTable, i);
                    actor.visible = true;
                }
            }
            if (stage.levelId > featureTable[i][0]) {
                featureTable[i][4] = 1;
            }
        }
        // The allowance is refilled on each load, so leaving and re-entering an area restores its
        // item drops.
        areaItemsLeft = areaTable[stage.levelId][4];
    }

    /**
     * Drops the per-area sprites and actor pool while the static shared sprites stay loaded;
     * loadLevel has to run again before tick, which reads both.
     */
    public void unloadLevel() {
        sprites = null;
        units = null;
    }

    /**
     * Runs one step of area state, holding the same lock as findFreeUnit so no other pool lookup
     * can interleave with a spawn. Every fifth call it handles level-up, equipment and
     * regeneration; every call it caps stats and may heal, then tries at most one random spawn.
     */
    public synchronized void tick() {
        tickCounter++;
        if (tickCounter % 5 == 0) {
            // Only one level is gained per check, so a large experience gain takes several fifth
            // ticks to apply in full. Stats 0 to 2 reset to their new-level bases, and the lines
            // below re-add equipment to 0 and 2 in the same step.
            if (playerStats[5] >= statForLevel(5)) {
                playerStats[8]++;
                for (int i = 0; i < 3; i++) {
                    playerStats[i] = statForLevel(i);
                }
                mainUnit.showMessage("级别:" + playerStats[8]);
            }
            // Column 5 of the item in [6] adds to stat 2 and column 4 of the item in [7] adds to
            // stat 0. With row 9 in [7] at level 1, stat 0 is 15 + 10 = 25; with row 14 in [6],
            // stat 2 is 10 + 10 = 20.
            if (playerStats[6] != -1) {
                playerStats[2] = statForLevel(2) + itemStats[playerStats[6]][5];
            }
            if (playerStats[7] != -1) {
                playerStats[0] = statForLevel(0) + itemStats[playerStats[7]][4];
            }
            // Regeneration grows with level: +2 at levels 1 to 4, +3 at levels 5 to 9. The cap
            // below applies on every call, not only on every fifth.
            playerStats[4] += 2 + playerStats[8] / 5;
        }
        int maxMagic = statForLevel(4);
        if (playerStats[4] > maxMagic) {
            playerStats[4] = maxMagic;
        }
        int maxHp = statForLevel(3);
        // below half health a carried healing item is used automatically
        if (playerStats[3] < maxHp / 2) {
            // Rows are scanned in index order and the first carried item with a heal value is
            // used, so row 2 (40) is spent before row 3 (80) and row 4 (150). Only one item is
            // used per call, and the cap below trims any overshoot.
            for (int i = 0; i < itemStats.length; i++) {
                if (itemStats[i][6] > 0 && itemStats[i][2] > 0) {
                    short heal = itemStats[i][2];
                    playerStats[3] += heal;
                    itemStats[i][6]--;
                    // This replaces whatever was in the first message slot rather than queuing
                    // behind it.
                    mainUnit.messages[0] = "使用"+itemInfo[i][0]+" 生命:" + heal;
                    break;
                }
            }
        }
        if (playerStats[3] > maxHp) {
            playerStats[3] = maxHp;
        }
        // A random spawn happens only while fewer than 15 are active and the area has a random
        // kind. The target cell must pass stage.canEnter, so many ticks spawn nothing.
        if (activeSpawns < 15 && areaTable[stage.levelId][1] != -1) {
            // Both coordinates are reduced modulo the map size; when canEnter rejects the cell,
            // this tick simply makes no spawn.
            int col = MenuCanvas.randomInt() % stage.mapCols;
            int row = MenuCanvas.randomInt() % stage.mapRows;
            if (stage.canEnter(col, row)) {
                Actor actor = findFreeUnit();
                actor.itemSlot = -1;
                if (actor != null) {
                    actor.placeAt(col, row);
                    // pick chooses the kind: 0 gives kind 7 while summonCount allows it, 1 gives
                    // the area's second kind if it has one, and any other value gives the first
                    // kind.
                    int pick = MenuCanvas.randomInt() % 3;
                    byte spriteIndex;
                    if (summonCount <= 3 && pick == 0) {
                        spriteIndex = 7;
                        summonCount++;
                        // One kind-7 spawn in 50 carries a single item from row 8 + randomInt() %
                        // 8, which for a non-negative random value is one of rows 8 to 15.
                        if (MenuCanvas.randomInt() % 50 == 0) {
                            actor.itemSlot = (byte) (8 + MenuCanvas.randomInt() % 8);
                            actor.itemAmount = 1;
                        }
                    } else {
                        if (areaTable[stage.levelId][2] != -1 && pick == 1) {
                            spriteIndex = areaTable[stage.levelId][2];
                        } else {
                            spriteIndex = areaTable[stage.levelId][1];
                        }
                        // About 1 in 5 of these spawns carries the area's item while the allowance
                        // lasts. Each one lowers areaItemsLeft by itemAmount, which is 1 here.
                        if (MenuCanvas.randomInt() % 5 == 0 && areaItemsLeft > 0) {
                            actor.itemSlot = areaTable[stage.levelId][3];
                            actor.itemAmount = 1;
                            areaItemsLeft -= actor.itemAmount;
                        }
                    }
                    // A spawn still carrying nothing gets a 1-in-5 chance of one item from rows 2
                    // to 4, the healing rows, when the random value is non-negative.
                    if (MenuCanvas.randomInt() % 5 == 0 && actor.itemSlot == -1) {
                        actor.itemSlot = (byte) (2 + MenuCanvas.randomInt() % 3);
                        actor.itemAmount = 1;
                    }
                    // The sprite comes from the array loadLevel filled, which holds kind 7 and
                    // both of the area's random kinds.
                    actor.setKind(spriteIndex, sprites[spriteIndex]);
                    actor.visible = true;
                    // The count only rises here; it goes back to 0, or 4 in area 0, on the next
                    // loadLevel.
                    activeSpawns++;
                }
            }
        }
    }
}
