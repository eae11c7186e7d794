logo/1.png&logo/2.png;游客;null
